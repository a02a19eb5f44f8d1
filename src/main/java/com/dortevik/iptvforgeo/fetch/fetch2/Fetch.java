/*
 * The app's one download manager, kept in Constants.fetch. Impl hands out one instance, built
 * from the first configuration given. Every call goes to the fetch2 engine, and
 * every answer and listener call comes back on the main thread.
 */
package com.dortevik.iptvforgeo.fetch.fetch2;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Error;
import com.tonyodev.fetch2.FetchEngine;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Func;

import java.util.List;

public class Fetch {

    private static Fetch instance;

    private final FetchEngine engine;

    private Fetch(FetchConfiguration configuration) {
        engine = new FetchEngine(configuration.downloadConcurrentLimit, configuration.loggingEnabled, configuration.downloadsFile);
    }

    public static class Impl {
        public static synchronized Fetch getInstance(FetchConfiguration fetchConfiguration) {
            if (instance == null) {
                instance = new Fetch(fetchConfiguration);
            }
            return instance;
        }
    }

    public void enqueue(Request request, Func<Request> onSuccess, Func<Error> onError) {
        engine.enqueue(request, onSuccess, onError);
    }

    /**
     * Hands a copy of every download to func. Callers ask with Func<List<Download>> or
     * Func<List<? extends Download>>; both get the same list.
     */
    @SuppressWarnings("unchecked")
    public <T extends List<? extends Download>> Fetch getDownloads(Func<T> func) {
        engine.getDownloads(downloads -> func.call((T) downloads));
        return this;
    }

    public void addListener(FetchListener listener) {
        engine.addListener(listener);
    }

    public void removeListener(FetchListener listener) {
        engine.removeListener(listener);
    }

    public void pause(int id) {
        engine.pause(id);
    }

    public void resume(int id) {
        engine.resume(id);
    }

    public void delete(int id) {
        engine.delete(id);
    }

    public void retry(int id) {
        engine.retry(id);
    }
}
