/*
 * Stand-in for the fetch2 library, which no registry here serves: the download engine behind the
 * app's Fetch. It downloads each request's URL to its file over HTTP on background threads, at
 * most concurrentLimit at a time (HIGH priority first, then in the order added), and keeps every
 * download's status and progress, also in a small file that brings the list back after a restart.
 * A paused or failed download keeps its partial file and goes on from its length with an HTTP Range
 * request. Listeners and Funcs are called on the main thread, with copies of the downloads.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.tonyodev.fetch2core.Func;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FetchEngine {

    private static final String TAG = "Fetch";
    // onProgress comes when the percent changes, or at least once a second
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private interface Event {
        void send(FetchListener listener, Download download);
    }

    private final int concurrentLimit;
    private final boolean logging;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Download> downloads = new ArrayList<>();
    private final List<FetchListener> listeners = new ArrayList<>();
    // downloads whose thread still runs, also while it stops after a pause or delete
    private final Set<Download> running = new HashSet<>();
    // the list as of the last change, one download a line
    private final File store;
    private int nextId = 1;

    public FetchEngine(int concurrentLimit, boolean logging, File store) {
        this.concurrentLimit = concurrentLimit;
        this.logging = logging;
        this.store = store;
        load();
        startQueued();
    }

    /**
     * Reads back what save wrote. A download that was running when the app stopped is queued
     * again and goes on from its partial file; the others keep their status.
     */
    private synchronized void load() {
        if (!store.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(store))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                Request request = new Request(fields[5], fields[6]);
                request.setPriority(Priority.valueOf(fields[4]));
                Download download = new Download(Integer.parseInt(fields[0]), request);
                download.status = fields[1].equals(Status.DOWNLOADING.name()) ? Status.QUEUED : Status.valueOf(fields[1]);
                download.downloaded = Long.parseLong(fields[2]);
                download.total = Long.parseLong(fields[3]);
                downloads.add(download);
                nextId = Math.max(nextId, download.id + 1);
            }
        } catch (IOException e) {
            log("list not read: " + e);
        }
    }

    private void save() {
        try (PrintWriter writer = new PrintWriter(store)) {
            for (Download download : downloads) {
                writer.println(download.id + "\t" + download.status + "\t" + download.downloaded + "\t" + download.total
                        + "\t" + download.priority + "\t" + download.url + "\t" + download.file);
            }
        } catch (IOException e) {
            log("list not saved: " + e);
        }
    }

    /**
     * Adds the request as a new QUEUED download. A finished or failed download of the same file
     * is removed first; a queued, running or paused one makes the request fail instead.
     */
    public synchronized void enqueue(Request request, Func<Request> onSuccess, Func<Error> onError) {
        Download download = new Download(nextId, request);
        for (Download old : new ArrayList<>(downloads)) {
            if (old.file.equals(download.file)) {
                if (old.status != Status.COMPLETED && old.status != Status.FAILED) {
                    log("not added, file in use: " + download.file);
                    mainHandler.post(() -> onError.call(Error.REQUEST_WITH_FILE_PATH_ALREADY_EXIST));
                    return;
                }
                remove(old.id);
            }
        }
        nextId++;
        downloads.add(download);
        log("added " + download.id + ": " + download.url + " -> " + download.file);
        notify(download, FetchListener::onAdded);
        notify(download, (listener, copy) -> listener.onQueued(copy, false));
        mainHandler.post(() -> onSuccess.call(request));
        startQueued();
    }

    public synchronized void getDownloads(Func<List<Download>> func) {
        List<Download> result = new ArrayList<>();
        for (Download download : downloads) {
            result.add(download.copy());
        }
        mainHandler.post(() -> func.call(result));
    }

    public synchronized void addListener(FetchListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(FetchListener listener) {
        listeners.remove(listener);
    }

    public synchronized void pause(int id) {
        Download download = find(id);
        if (download != null && (download.status == Status.QUEUED || download.status == Status.DOWNLOADING)) {
            // a running transfer sees the new status and stops, keeping what it wrote
            download.status = Status.PAUSED;
            log("paused " + id);
            notify(download, FetchListener::onPaused);
        }
    }

    public synchronized void resume(int id) {
        Download download = find(id);
        if (download != null && download.status == Status.PAUSED) {
            download.status = Status.QUEUED;
            log("resumed " + id);
            notify(download, FetchListener::onResumed);
            startQueued();
        }
    }

    public synchronized void retry(int id) {
        Download download = find(id);
        if (download != null && download.status == Status.FAILED) {
            download.status = Status.QUEUED;
            log("retry " + id);
            notify(download, (listener, copy) -> listener.onQueued(copy, false));
            startQueued();
        }
    }

    /**
     * Drops the download and its file. A running transfer deletes the file when it has stopped.
     */
    public synchronized void delete(int id) {
        Download download = find(id);
        if (download != null) {
            downloads.remove(download);
            download.status = Status.DELETED;
            if (!running.contains(download)) {
                new File(download.file).delete();
            }
            log("deleted " + id);
            notify(download, FetchListener::onDeleted);
        }
    }

    /**
     * Drops the download but keeps its file.
     */
    public synchronized void remove(int id) {
        Download download = find(id);
        if (download != null) {
            downloads.remove(download);
            download.status = Status.REMOVED;
            log("removed " + id);
            notify(download, FetchListener::onRemoved);
        }
    }

    private Download find(int id) {
        for (Download download : downloads) {
            if (download.id == id) {
                return download;
            }
        }
        return null;
    }

    private synchronized void startQueued() {
        while (running.size() < concurrentLimit) {
            Download next = null;
            for (Download download : downloads) {
                if (download.status == Status.QUEUED && !running.contains(download)
                        && (next == null || download.priority.compareTo(next.priority) > 0)) {
                    next = download;
                }
            }
            if (next == null) {
                return;
            }
            Download download = next;
            download.status = Status.DOWNLOADING;
            running.add(download);
            log("started " + download.id);
            new Thread(() -> transfer(download), "fetch-" + download.id).start();
        }
    }

    private void transfer(Download download) {
        File file = new File(download.file);
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            long offset;
            synchronized (this) {
                offset = download.downloaded > 0 && file.exists() ? file.length() : 0;
            }
            connection = (HttpURLConnection) new URL(download.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file, so it is written again from the start
                offset = 0;
            }
            String length = connection.getHeaderField("Content-Length");
            synchronized (this) {
                download.downloaded = offset;
                download.total = length != null ? offset + Long.parseLong(length) : -1;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                long reportTime = SystemClock.elapsedRealtime();
                long reportBytes = offset;
                long speed = 0;
                int reportProgress = -2;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (download.status != Status.DOWNLOADING) {
                            return;
                        }
                    }
                    out.write(buffer, 0, read);
                    synchronized (this) {
                        download.downloaded += read;
                        long now = SystemClock.elapsedRealtime();
                        if (download.getProgress() != reportProgress || now - reportTime >= PROGRESS_INTERVAL_MS) {
                            if (now > reportTime) {
                                speed = (download.downloaded - reportBytes) * 1000 / (now - reportTime);
                                reportTime = now;
                                reportBytes = download.downloaded;
                            }
                            long bytesPerSecond = speed;
                            long eta = download.total > 0 && speed > 0 ? (download.total - download.downloaded) * 1000 / speed : -1;
                            reportProgress = download.getProgress();
                            notify(download, (listener, copy) -> listener.onProgress(copy, eta, bytesPerSecond));
                        }
                    }
                }
            }
            synchronized (this) {
                if (download.status != Status.DOWNLOADING) {
                    return;
                }
                if (download.total >= 0 && download.downloaded != download.total) {
                    throw new IOException("connection closed at " + download.downloaded + " of " + download.total + " bytes");
                }
                download.total = download.downloaded;
                download.status = Status.COMPLETED;
                log("completed " + download.id);
                notify(download, FetchListener::onCompleted);
            }
        } catch (IOException e) {
            synchronized (this) {
                if (download.status == Status.DOWNLOADING) {
                    download.status = Status.FAILED;
                    log("failed " + download.id + ": " + e);
                    notify(download, (listener, copy) -> listener.onError(copy, Error.UNKNOWN_IO_ERROR, e));
                }
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            synchronized (this) {
                running.remove(download);
                if (download.status == Status.DELETED) {
                    file.delete();
                }
                startQueued();
            }
        }
    }

    /**
     * Saves the list as well, since every report follows a change.
     */
    private void notify(Download download, Event event) {
        save();
        Download copy = download.copy();
        List<FetchListener> targets = new ArrayList<>(listeners);
        mainHandler.post(() -> {
            for (FetchListener listener : targets) {
                event.send(listener, copy);
            }
        });
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
