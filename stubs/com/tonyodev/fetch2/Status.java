/*
 * Stand-in for the fetch2 library, which no registry here serves: where a download stands.
 */
package com.tonyodev.fetch2;

public enum Status {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    FAILED,
    REMOVED,
    DELETED
}
