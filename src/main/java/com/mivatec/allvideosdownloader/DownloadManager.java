/*
 * Runs as a started service that queues every start request on a single background thread, so
 * downloads run one at a time in the order they arrive. download reads the link, name, type and
 * chunked extras, picks a free file name in a folder on external storage, and streams the data
 * into it while a DownloadNotifier shows progress. A chunked link is read as an HLS playlist, and
 * its segments are appended one after another to the same file. Any IOException deletes the
 * partial file and marks the notification as failed.
 */
package com.mivatec.allvideosdownloader;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves each requested video into the app's folder, one download after another, off the main
 * thread. A chunked link is an HLS playlist whose segments are joined in order into one .ts file.
 */
public class DownloadManager extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(intent);
                // stopSelf(startId) stops the service only if startId is the most recent start
                // request, so a queued download keeps it running.
                stopSelf(startId);
            }
        });
        // With START_NOT_STICKY, intents already handed to the executor are not delivered again if
        // the process is killed.
        return START_NOT_STICKY;
    }

    private void download(Intent intent) {
        String link = intent.getStringExtra("link");
        // Characters not allowed in file names become underscores; for example, "a/b:c" becomes
        // "a_b_c".
        String name = intent.getStringExtra("name").replaceAll("[\\\\/:*?\"<>|]", "_");
        File folder = new File(Environment.getExternalStorageDirectory(), "All Videos Downloader");
        folder.mkdirs();
        String type = intent.getStringExtra("type");
        String base = name;
        // Adds a copy number, starting from 2, until the name is free. For example, with
        // "clip.mp4" and "clip (2).mp4" present, the file becomes "clip (3).mp4".
        for (int copy = 2; new File(folder, name + "." + type).exists(); copy++) {
            name = base + " (" + copy + ")";
        }
        File file = new File(folder, name + "." + type);
        // The notifier gets the final, deduplicated name, so two downloads with the same title
        // show different notification titles.
        DownloadNotifier notifier = new DownloadNotifier(this, name);
        notifier.progress(0);
        try (OutputStream out = new FileOutputStream(file)) {
            if (intent.getBooleanExtra("chunked", false)) {
                List<URL> segments = segments(new URL(link));
                // Chunked progress counts finished segments, not bytes. For example, with 8
                // segments, after 3 it shows 100*3/8 = 37.
                for (int i = 0; i < segments.size(); i++) {
                    // A null notifier turns off byte-level progress inside save for each segment.
                    save(segments.get(i), out, null);
                    notifier.progress(100 * (i + 1) / segments.size());
                }
            } else {
                save(new URL(link), out, notifier);
            }
            notifier.done();
            // Handing the finished file to the media scanner indexes it, so media queries can find
            // it.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        } catch (IOException e) {
            Log.e("DownloadManager", link + ": " + e);
            // By the time this catch runs, try-with-resources has already closed out, so the
            // partly written file can be deleted.
            file.delete();
            notifier.failed();
        }
    }

    /**
     * Any status of 400 or more throws an IOException, so an error response is never written into
     * the video file.
     */
    private HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        return connection;
    }

    /**
     * Copies the resource into out; a notifier is told the progress by the Content-Length.
     */
    private void save(URL url, OutputStream out, DownloadNotifier notifier) throws IOException {
        HttpURLConnection connection = open(url);
        // This is -1 when the server sends no Content-Length, and then no progress is reported.
        long length = connection.getContentLengthLong();
        long done = 0;
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                done += read;
                if (notifier != null && length > 0) {
                    // The product 100 * done is computed as a long before dividing. For example,
                    // 5,000,000 of 20,000,000 bytes gives 25.
                    notifier.progress((int) (100 * done / length));
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The media segments of an HLS playlist, resolved against its URL; a master playlist's first
     * variant is followed.
     */
    private List<URL> segments(URL playlist) throws IOException {
        List<URL> segments = new ArrayList<>();
        HttpURLConnection connection = open(playlist);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            boolean master = false;
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                // A variant tag marks the next URI line as a media playlist. That playlist is
                // fetched recursively and its segments are returned instead, so any later variants
                // are ignored.
                if (line.startsWith("#EXT-X-STREAM-INF")) {
                    master = true;
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    // Relative lines resolve against the playlist URL. For example, "seg1.ts" in a
                    // playlist at /v/index.m3u8 becomes /v/seg1.ts on the same host.
                    URL url = new URL(playlist, line);
                    if (master) {
                        return segments(url);
                    }
                    segments.add(url);
                }
            }
        } finally {
            // The finally block also disconnects when the master branch returns early.
            connection.disconnect();
        }
        return segments;
    }
}
