/*
 * Stand-in for the fetch2 library, which no registry here serves: a download as the manager
 * reports it. Each report is a copy taken at that moment, so its values don't change later.
 */
package com.tonyodev.fetch2;

public class Download {

    final int id;
    final String url;
    // the path on disk, without the "file://" of the request
    final String file;
    final Priority priority;
    Status status = Status.QUEUED;
    long downloaded;
    // -1 until the server sends a length
    long total = -1;

    Download(int id, Request request) {
        this.id = id;
        this.url = request.getUrl();
        this.file = request.getFile().startsWith("file://") ? request.getFile().substring(7) : request.getFile();
        this.priority = request.getPriority();
    }

    private Download(Download download) {
        id = download.id;
        url = download.url;
        file = download.file;
        priority = download.priority;
        status = download.status;
        downloaded = download.downloaded;
        total = download.total;
    }

    Download copy() {
        return new Download(this);
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Percent done, 0 to 100, or -1 while the total size is unknown.
     */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }
}
