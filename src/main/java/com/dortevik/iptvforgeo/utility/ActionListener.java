/*
 * Row buttons of the downloading lists: DownloadingVideosAdapter reports them with the download's
 * id to the fragment, which passes them on to Fetch.
 */
package com.dortevik.iptvforgeo.utility;

public interface ActionListener {

    void onPauseDownload(int id);

    void onResumeDownload(int id);

    void onDeleteDownload(int id);

    void onRetryDownload(int id);
}
