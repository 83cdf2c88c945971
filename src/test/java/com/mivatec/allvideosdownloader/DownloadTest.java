/*
 * Robolectric tests of the path from a found video to a finished file in the app's folder on
 * external storage. Each test grants storage and phone-state permissions and serves content from a
 * TestServer. It reaches the download dialog through the browser's floating button or the
 * fragment's getFBLink, then presses a dialog button. runDownload takes the service intent that
 * the press started, runs DownloadManager on it by hand, and polls its notifications for the final
 * status. The tests cover streaming, a byte-exact MP4 copy and the numbered name of a second copy,
 * an HLS master playlist joined segment by segment, and a failed link that must leave no file.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    static File folder() {
        return new File(Environment.getExternalStorageDirectory(), "All Videos Downloader");
    }

    Application app;

    @Before
    public void grantStorage() {
        // app is kept for reading started services and the notification manager in the helpers and
        // tests below.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens the browser on the page and hands it the resource, as the WebView would. */
    static MainActivity browse(TestServer server, String page, String resource) throws Exception {
        MainActivity activity = MainActivityTest.start(null);
        ((EditText) activity.findViewById(R.id.search)).setText(page);
        activity.findViewById(R.id.searchImageView).performClick();
        WebView webView = activity.findViewById(R.id.webview1);
        // The resource is handed to onLoadResource directly, as the WebView would for something
        // the page loads. The method then waits until one item is queued so that the floating
        // button has something to offer.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, resource);
        TestServer.awaitQueued(1);
        return activity;
    }

    /** Presses the open download dialog's button. */
    static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    /** Runs the download that the dialog asked for and returns its notification's text. */
    String runDownload() throws Exception {
        // getNextStartedService removes the intent from Robolectric's record, so each call returns
        // the next download the dialog requested.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(DownloadManager.class.getName(), request.getComponent().getClassName());
        // Robolectric does not run started services by itself; building the service and calling
        // startCommand with flags 0 and start id 1 does what the system would do.
        Robolectric.buildService(DownloadManager.class, request).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] text = new String[1];
        // Notifications are polled until one has text that does not begin with "Downloading",
        // which is the final status. text[0] carries that status out of the lambda, which cannot
        // assign a local variable.
        TestServer.await(() -> {
            for (Notification notification : shadowOf(manager).getAllNotifications()) {
                text[0] = notification.extras.getString(Notification.EXTRA_TEXT);
                if (!text[0].startsWith("Downloading")) {
                    return true;
                }
            }
            return false;
        });
        return text[0];
    }

    @Test
    public void aFoundVideoIsDownloadedOrStreamedFromTheDialog() throws Exception {
        try (TestServer server = new TestServer()) {
            byte[] video = new byte[100000];
            // A seeded random body makes a truncated, altered or reordered copy fail the byte
            // comparison.
            new java.util.Random(1).nextBytes(video);
            String mp4 = server.put("/clip.mp4", "video/mp4", video);
            MainActivity activity = browse(server, server.put("/page.html", "text/html", new byte[1]), mp4);

            activity.findViewById(R.id.fab).performClick();
            TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
            // Streaming must start FBVideoPlayerActivity with the MP4's URL; that activity is then
            // built and destroyed to check that it can run on this intent.
            press(R.id.streamButton);
            Intent stream = shadowOf(activity).getNextStartedActivity();
            assertEquals(FBVideoPlayerActivity.class.getName(), stream.getComponent().getClassName());
            assertEquals(mp4, stream.getStringExtra("video_url"));
            Robolectric.buildActivity(FBVideoPlayerActivity.class, stream).setup().destroy();

            activity.findViewById(R.id.fab).performClick();
            press(R.id.downloadButton);
            assertEquals("Download complete", runDownload());
            File[] saved = folder().listFiles((dir, name) -> name.endsWith(".mp4"));
            assertEquals(1, saved.length);
            assertArrayEquals(video, Files.readAllBytes(saved[0].toPath()));

            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Clearing notifications stops the first download's "Download complete" from
            // satisfying the poll for the second one.
            manager.cancelAll();
            activity.findViewById(R.id.fab).performClick();
            press(R.id.downloadButton);
            assertEquals("Download complete", runDownload());
            // A second download under an existing name gets " (2)" before the extension: if the
            // first file is X.mp4, the second is X (2).mp4. Its notification id is the hashCode of
            // "X (2)".
            String second = saved[0].getName().replace(".mp4", " (2)");
            assertArrayEquals(video, Files.readAllBytes(new File(folder(), second + ".mp4").toPath()));
            assertEquals(second, shadowOf(manager).getNotification(second.hashCode()).extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void aPlaylistsSegmentsAreJoinedInOrder() throws Exception {
        try (TestServer server = new TestServer()) {
            // The media playlist mixes relative segment names with one absolute path, so both
            // kinds of address resolution are exercised.
            server.put("/hls/low/index.m3u8", "application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXTINF:2,\nseg0.ts\n#EXTINF:2,\nseg1.ts\n#EXTINF:2,\n/hls/low/seg2.ts\n#EXT-X-ENDLIST\n".getBytes());
            for (int i = 0; i < 3; i++) {
                server.put("/hls/low/seg" + i + ".ts", "video/mp2t", ("segment " + i + ";").getBytes());
            }
            // The master lists two variants, but only low/index.m3u8 exists on the server, so the
            // expected output can only come from the low variant.
            String master = server.put("/hls/master.m3u8", "application/x-mpegurl",
                    "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1600000\nhigh/index.m3u8\n".getBytes());
            MainActivity activity = browse(server, server.put("/page.html", "text/html", new byte[1]), master);

            activity.findViewById(R.id.fab).performClick();
            TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
            press(R.id.downloadButton);
            assertEquals("Download complete", runDownload());
            File[] saved = folder().listFiles((dir, name) -> name.endsWith(".ts"));
            assertEquals(1, saved.length);
            // The three segments must be joined in playlist order into one .ts file.
            assertEquals("segment 0;segment 1;segment 2;", new String(Files.readAllBytes(saved[0].toPath())));
        }
    }

    @Test
    public void aFacebookLinkThatFailsLeavesNoFile() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = MainActivityTest.start(null);
            BrowseFragment fragment = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            // The server has no /removed.mp4, so the download requested from the dialog is
            // expected to fail.
            fragment.getFBLink(server.url("/removed.mp4"), "42");
            TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
            press(R.id.downloadButton);
            // peek leaves the intent in place so that runDownload can still take it.
            Intent request = shadowOf(app).peekNextStartedService();
            assertEquals("mp4", request.getStringExtra("type"));
            assertEquals(true, request.getStringExtra("name").startsWith("Downloder_"));
            assertEquals("Download failed", runDownload());
            // A failed download must not leave a partial file under the requested name.
            assertFalse(new File(folder(), request.getStringExtra("name") + ".mp4").exists());
        }
    }
}
