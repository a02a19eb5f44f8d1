/*
 * Settings for the app's shared Fetch download manager: whether it logs its work and how many
 * downloads may run at once. Built once, by whichever screen first creates Constants.fetch.
 */
package com.dortevik.iptvforgeo.fetch.fetch2;

import android.content.Context;

public class FetchConfiguration {

    final boolean loggingEnabled;
    final int downloadConcurrentLimit;

    private FetchConfiguration(Builder builder) {
        loggingEnabled = builder.loggingEnabled;
        downloadConcurrentLimit = builder.downloadConcurrentLimit;
    }

    public static class Builder {

        private boolean loggingEnabled;
        private int downloadConcurrentLimit = 1;

        // Callers pass the screen they build it in; the manager itself needs no context.
        public Builder(Context context) {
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
