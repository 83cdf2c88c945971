/*
 * Checks end to end that the resources a browsed page loads are probed against a local TestServer
 * and that only the videos reach the download queue. The test calls the WebViewClient's
 * onLoadResource by hand with five URLs: the HTML page, a missing file, an MPEG-TS segment, an MP4
 * and an HLS playlist. It expects only the MP4 and the playlist to be queued, with size, type,
 * name and host taken from the responses and the page. It then opens the floating button's dialog,
 * checks the fragment's current URL, and checks that leaving the browser and returning starts with
 * no page loaded.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseFragmentTest {

    /**
     * Linear search by link. It returns null when no queued item matches, and the field reads that
     * follow then fail the test.
     */
    static VideoItems find(List<VideoItems> items, String link) {
        for (VideoItems item : items) {
            if (item.link.equals(link)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void videosThatAPageLoadsAreQueuedAndOfferedByTheFab() throws Exception {
        try (TestServer server = new TestServer()) {
            String page = server.put("/page.html", "text/html", "<html></html>".getBytes());
            String mp4 = server.put("/clip.mp4", "video/mp4", new byte[1234]);
            String playlist = server.put("/live.m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n".getBytes());
            String segment = server.put("/live0.ts", "video/mp2t", new byte[10]);
            MainActivity activity = MainActivityTest.start(null);
            ((EditText) activity.findViewById(R.id.search)).setText(page);
            activity.findViewById(R.id.searchImageView).performClick();
            WebView webView = activity.findViewById(R.id.webview1);
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());

            WebViewClient client = shadowOf(webView).getWebViewClient();
            client.onLoadResource(webView, page);
            client.onLoadResource(webView, server.url("/missing.mp4"));
            client.onLoadResource(webView, segment);
            client.onLoadResource(webView, mp4);
            // Holding the playlist back until the first four requests have reached the server
            // makes it the last resource probed; the fab dialog later must show it as the current
            // URL.
            TestServer.await(() -> server.requests.get() == 4);
            client.onLoadResource(webView, playlist);
            TestServer.await(() -> server.requests.get() == 5);
            TestServer.awaitQueued(2);

            List<VideoItems> queue = DownloadQueues.load(RuntimeEnvironment.getApplication()).getList();
            // The page, the missing file and the video/mp2t segment must all be skipped, so
            // exactly two entries are queued.
            assertEquals(2, queue.size());
            VideoItems video = find(queue, mp4);
            // The size is the server's Content-Length for the 1234-byte body, stored as text.
            assertEquals("1234", video.size);
            assertEquals("mp4", video.type);
            // The name must be the WebView's title rather than the file name clip.mp4.
            assertEquals(webView.getTitle(), video.name);
            assertEquals("127.0.0.1", video.website);
            VideoItems chunked = find(queue, playlist);
            assertTrue(chunked.chunked);
            assertEquals("ts", chunked.type);

            activity.findViewById(R.id.fab).performClick();
            TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.downloadButton));
            BrowseFragment fragment = (BrowseFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            assertEquals(playlist, fragment.urlString);

            dialog.dismiss();
            activity.showScreen("Bookmarks");
            activity.showScreen(null);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // After switching to Bookmarks and back, the new WebView has loaded nothing, so the
            // earlier page is not restored.
            assertNull(shadowOf((WebView) activity.findViewById(R.id.webview1)).getLastLoadedUrl());
        }
    }
}
