/*
 * Stand-in for the fetch2 library, which no registry here serves: the changes of a download that
 * the manager reports, on the main thread. onProgress carries the estimated time left in
 * milliseconds (-1 if unknown) and the current speed in bytes per second. onError reports a
 * download that stopped as FAILED, with the cause.
 */
package com.tonyodev.fetch2;

public interface FetchListener {

    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onCompleted(Download download);

    void onProgress(Download download, long etaInMilliseconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);

    void onError(Download download, Error error, Throwable throwable);
}
