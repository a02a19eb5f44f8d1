/*
 * Stand-in for the fetch2 library, which no registry here serves: why a request was not enqueued
 * or a download failed.
 */
package com.tonyodev.fetch2;

public enum Error {
    // another queued, running or paused download already writes to the same file
    REQUEST_WITH_FILE_PATH_ALREADY_EXIST,
    // the connection or the file failed while downloading
    UNKNOWN_IO_ERROR
}
