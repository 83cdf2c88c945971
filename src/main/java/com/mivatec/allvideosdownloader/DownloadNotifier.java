/*
 * Wraps one notification per download. A single builder and an id taken from the download's name
 * are reused, so each progress, done or failed call replaces the same notification. On Android O
 * and later it first registers a low-importance channel, which the builder posts to.
 */
package com.mivatec.allvideosdownloader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The notification of one download: its name with the progress, then done or failed.
 */
public class DownloadNotifier {

    private static final String CHANNEL_ID = "downloads";
    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private final int id;
    /**
     * Starting at -1 makes the first progress call post, even when it reports 0.
     */
    private int percent = -1;

    public DownloadNotifier(Context context, String name) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
        id = name.hashCode();
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(name)
                .setOnlyAlertOnce(true);
    }

    public void progress(int percent) {
        // Repeated values are skipped, so DownloadManager's byte loop, which calls this for every
        // 8 KB buffer, posts only when the whole percentage changes.
        if (percent == this.percent) {
            return;
        }
        this.percent = percent;
        // setOnlyAlertOnce keeps these repeated posts from sounding or vibrating again.
        manager.notify(id, builder.setContentText("Downloading " + percent + "%").setProgress(100, percent, false).build());
    }

    public void done() {
        // setProgress(0, 0, false) removes the bar and leaves only the final text.
        manager.notify(id, builder.setContentText("Download complete").setProgress(0, 0, false).build());
    }

    public void failed() {
        manager.notify(id, builder.setContentText("Download failed").setProgress(0, 0, false).build());
    }
}
