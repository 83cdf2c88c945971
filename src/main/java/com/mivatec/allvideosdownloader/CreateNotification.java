/*
 * Shows a single media-style notification with a play action and removes it again.
 * createNotification builds the notification, sends its play button to MediaReceiver as a
 * broadcast, sets tapping it to open the screen named by call, and stores the NotificationManager
 * statically. cancelNotification reads that stored manager, so it only has an effect after
 * createNotification has run at least once.
 */
package com.mivatec.allvideosdownloader;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class CreateNotification {
    /**
     * Action string on the broadcast that the play button sends to MediaReceiver.
     */
    public static final String ACTION_PLAY = "actionplay";
    /**
     * Shared by the builder and the Android 8.0+ channel, so posted notifications land in the
     * channel created here.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "101";
    public static Notification notification;
    /**
     * Null until createNotification runs; cancelNotification checks it before use.
     */
    public static NotificationManager mNotificationManager;

    /**
     * playbutton is a drawable resource id shown as the action icon, so the caller can swap play
     * and pause icons.
     */
    public static void createNotification( Context context, Bitmap albumArt, String name,  int playbutton, String call) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        Log.e("Clear Service", "inside create notification " + playbutton);

        // Tapping the notification opens the screen the playback came from
        Intent intent = null;
        // call must be one of the three strings below; any other value leaves intent null and
        // setAction then throws.
        if (call.equals("trending videos")) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("VideoFragment","TrendingVideos");
        } else if (call.equals("gallery videos")) {
            intent = new Intent(context, MainActivity.class);
            intent.putExtra("VideoFragment","all");
        }
        else if (call.equals("secure videos")) {
            intent = new Intent(context, SecureFolderLoginActivity.class);
        }

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT discards an earlier pending intent with request code 0, so a changed
        // target screen takes effect.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        PendingIntent play = PendingIntent.getBroadcast(context, 0,
                new Intent(context, MediaReceiver.class).setAction(ACTION_PLAY),
                PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(name)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(albumArt)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setDefaults(0)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(playbutton, "play", play)
                .setAutoCancel(false)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0));

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(null,null);

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Fixed id 0, so each call replaces the previous notification, and cancelNotification
        // removes that same id.
        mNotificationManager.notify(0, notificationBuilder.build());
    }


    public static void cancelNotification() {
        if(mNotificationManager!=null) {
            mNotificationManager.cancel(0);
            Log.e("create notification", "cancel notification");
        }
    }
}
