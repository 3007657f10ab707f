/*
 * Polls each listener's node every 200 ms on one shared daemon thread and posts a changed value to
 * the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Firebase Realtime Database location. A value listener is watched by polling
 * {@code <database url>/<path>.json}: it hears the node on the main thread when it is attached and
 * again whenever the node changes, until it is removed. While the server can't be reached the
 * last value stands and polling goes on.
 */
public class DatabaseReference {

    private static final long POLL_MILLIS = 200;

    private static final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "database-poller");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final String url;
    private final String path;
    private final Map<ValueEventListener, Watch> watches = new HashMap<>();

    DatabaseReference(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** Slashes in pathString separate children; empty segments, as from a trailing "/", are dropped. */
    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (childPath.length() > 0) {
                childPath.append('/');
            }
            childPath.append(segment);
        }
        return new DatabaseReference(url, childPath.toString());
    }

    public void addValueEventListener(ValueEventListener listener) {
        if (!watches.containsKey(listener)) {
            Watch watch = new Watch(listener);
            watch.future = poller.scheduleWithFixedDelay(watch, 0, POLL_MILLIS, TimeUnit.MILLISECONDS);
            watches.put(listener, watch);
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        Watch watch = watches.remove(listener);
        if (watch != null) {
            watch.attached = false;
            watch.future.cancel(false);
        }
    }

    private String read() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + path + ".json").openConnection();
        connection.setConnectTimeout(2000);
        connection.setReadTimeout(2000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private class Watch implements Runnable {
        final ValueEventListener listener;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        volatile boolean attached = true;
        ScheduledFuture<?> future;
        /** The node's text as last heard; null until the first read. */
        String last;

        Watch(ValueEventListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            final DataSnapshot snapshot;
            try {
                String text = read();
                if (text.equals(last)) {
                    return;
                }
                snapshot = DataSnapshot.parse(text);
                last = text;
            } catch (IOException | JSONException e) {
                return;
            }
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (attached) {
                        listener.onDataChange(snapshot);
                    }
                }
            });
        }
    }
}
