/*
 * Follows the playback notification of VideoPlayerActivity through its life. The test starts the
 * player on one downloaded file at 5000 ms and waits for notification 0. It then checks the
 * notification's text, its pause action and its content intent, and sends the action to toggle
 * play and pause while the icon follows. Direct calls to CreateNotification show how the source
 * string picks the content target. The OnClearFromRecentService the player started clears the
 * notifications on task removal, and destroying the activity unregisters its receiver and leaves
 * the player idle.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {

    /**
     * Reads the intent wrapped in the content PendingIntent through its Robolectric shadow, so the
     * target can be checked without sending it.
     */
    static Intent contentOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theNotificationTogglesPlaybackAndLeadsBackToTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = GalleryTest.putVideos(GalleryTest.downloads(), 1)[0];
        Intent intent = new Intent(app, VideoPlayerActivity.class)
                .putExtra("video_url", Uri.fromFile(video).toString()).putExtra("title", "video1.mp4")
                .putExtra("source", "gallery videos").putExtra("position", 5000L);
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification need not exist right after setup, so the test polls for it. By then
        // playback has started from the given position of 5000 ms.
        TestServer.await(() -> shadowOf(manager).getNotification(0) != null);
        assertTrue(activity.player.getCurrentPosition() >= 5000);

        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("video1.mp4", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.exo_controls_pause, notification.actions[0].getIcon().getResId());
        assertEquals("all", contentOf(notification).getStringExtra("VideoFragment"));

        // Sending the first action while playing pauses; the test waits for the notification to be
        // posted again with the play icon, and a second send resumes playback.
        notification.actions[0].actionIntent.send();
        TestServer.await(() -> shadowOf(manager).getNotification(0).actions[0].getIcon().getResId() == R.drawable.exo_controls_play);
        assertFalse(activity.player.getPlayWhenReady());
        shadowOf(manager).getNotification(0).actions[0].actionIntent.send();
        TestServer.await(() -> activity.player.getPlayWhenReady());
        assertEquals(R.drawable.exo_controls_pause, shadowOf(manager).getNotification(0).actions[0].getIcon().getResId());

        // Each source string picks its own content target: gallery videos leads to the all list,
        // trending videos to the TrendingVideos screen, and secure videos to
        // SecureFolderLoginActivity.
        CreateNotification.createNotification(app, null, "clip", R.drawable.exo_controls_play, "trending videos");
        assertEquals("TrendingVideos", contentOf(shadowOf(manager).getNotification(0)).getStringExtra("VideoFragment"));
        CreateNotification.createNotification(app, null, "clip", R.drawable.exo_controls_play, "secure videos");
        assertEquals(SecureFolderLoginActivity.class.getName(), contentOf(shadowOf(manager).getNotification(0)).getComponent().getClassName());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnClearFromRecentService.class.getName(), service.getComponent().getClassName());
        // The service is built from the intent the app started, and onTaskRemoved is called with a
        // null intent; every notification must then be gone.
        Robolectric.buildService(OnClearFromRecentService.class, service).create().get().onTaskRemoved(null);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Destroying the activity must unregister the TRACKS_TRACKS receiver and leave the player
        // in STATE_IDLE.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("TRACKS_TRACKS")).isEmpty());
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, activity.player.getPlaybackState());
    }
}
