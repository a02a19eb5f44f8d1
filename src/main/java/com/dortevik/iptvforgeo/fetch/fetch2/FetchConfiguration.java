/*
 * Settings for the app's shared Fetch download manager: whether it logs its work, how many
 * downloads may run at once and the file in the app's files folder that keeps its list across
 * restarts. Built once, by whichever screen first creates Constants.fetch.
 */
package com.dortevik.iptvforgeo.fetch.fetch2;

import android.content.Context;

import java.io.File;

public class FetchConfiguration {

    final boolean loggingEnabled;
    final int downloadConcurrentLimit;
    final File downloadsFile;

    private FetchConfiguration(Builder builder) {
        loggingEnabled = builder.loggingEnabled;
        downloadConcurrentLimit = builder.downloadConcurrentLimit;
        downloadsFile = builder.downloadsFile;
    }

    public static class Builder {

        private boolean loggingEnabled;
        private int downloadConcurrentLimit = 1;
        private final File downloadsFile;

        // Callers pass the screen they build it in
        public Builder(Context context) {
            downloadsFile = new File(context.getFilesDir(), "fetch_downloads.txt");
        }

        public Builder enableLogging(boolean enabled) {
            loggingEnabled = enabled;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            downloadConcurrentLimit = limit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
