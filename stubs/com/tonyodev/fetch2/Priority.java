/*
 * Stand-in for the fetch2 library, which no registry here serves: the priority of a request.
 * Queued HIGH downloads start before NORMAL ones.
 */
package com.tonyodev.fetch2;

public enum Priority {
    NORMAL,
    HIGH
}
