/*
 * Runs the trending screen against TestServer in place of the remote database. System properties
 * point firebase.database.url at the server and set a 200 ms poll, and feed builds the JSON that
 * the screen reads from Trending_Videos.json. The test checks that ad rows sit between video rows,
 * that a row click opens the player, that load more shows the rest, and that a changed feed is
 * picked up by polling. It also checks that leaving the tab stops the requests and that the last
 * list stays when the server is gone.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TrendingTest {

    /**
     * Builds keys v1 to vcount titled Video i, all with the same clip URL; a non-null changedTitle
     * replaces only entry 2's title. For count 2 and no change the result is {"v1":{"title":"Video
     * 1","media_url":clip},"v2":{"title":"Video 2","media_url":clip}}. Titles are not escaped, so
     * they must hold no quotes.
     */
    static String feed(String clip, int count, String changedTitle) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 1; i <= count; i++) {
            String title = i == 2 && changedTitle != null ? changedTitle : "Video " + i;
            json.append(i > 1 ? "," : "").append("\"v").append(i).append("\":{\"title\":\"").append(title)
                    .append("\",\"media_url\":\"").append(clip).append("\"}");
        }
        return json.append("}").toString();
    }

    static String title(RecyclerView list, int position) {
        // findViewByPosition returns null for a row that is not laid out, which the tall screen
        // qualifier avoids.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theFeedIsListedPlayedAndFollowed() throws Exception {
        try (TestServer server = new TestServer(); InputStream clip = getClass().getResourceAsStream("/clip.mp4")) {
            String clipUrl = server.put("/clip.mp4", "video/mp4", clip.readAllBytes());
            server.put("/Trending_Videos.json", "application/json", feed(clipUrl, 7, null).getBytes());
            System.setProperty("firebase.database.url", server.url(""));
            System.setProperty("firebase.database.poll", "200");

            MainActivity activity = MainActivityTest.start("TrendingVideos");
            TrendingVideosFragment fragment = (TrendingVideosFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // Nine objects for seven feed entries; the checks below find ad layouts at positions 1
            // and 4 between video rows.
            TestServer.await(() -> fragment.videoRecyclerView.mediaObjects.size() == 9);
            assertEquals("Video 1", title(list, 0));
            assertTrue(list.getLayoutManager().findViewByPosition(1) instanceof com.facebook.ads.NativeAdLayout);
            assertEquals("Video 2", title(list, 2));
            assertTrue(list.getLayoutManager().findViewByPosition(4) instanceof com.facebook.ads.NativeAdLayout);

            View first = list.getLayoutManager().findViewByPosition(0);
            // Waits until row 0's thumbnail is hidden before clicking its media container.
            TestServer.await(() -> first.findViewById(R.id.thumbnail).getVisibility() == View.GONE);
            first.findViewById(R.id.media_container).performClick();
            Intent player = shadowOf(activity).getNextStartedActivity();
            assertEquals(clipUrl, player.getStringExtra("video_url"));
            assertEquals("Video 1", player.getStringExtra("title"));
            assertEquals("trending videos", player.getStringExtra("source"));

            // Row 5 holds the load-more control; after the press, videos 1 to 7 fill rows 0, 2, 3
            // and 5 to 8 around the ads at 1 and 4.
            list.getLayoutManager().findViewByPosition(5).findViewById(R.id.load_more).performClick();
            TestServer.await(() -> list.getLayoutManager().findViewByPosition(8) != null);
            assertEquals(10, list.getAdapter().getItemCount());
            int[] videoRows = {0, 2, 3, 5, 6, 7, 8};
            for (int i = 0; i < 7; i++) {
                assertEquals("Video " + (i + 1), title(list, videoRows[i]));
            }

            // Serving six entries with a new title for entry 2 must reach the list through
            // polling: eight objects, nine items, and Video 6 moves to row 7.
            server.put("/Trending_Videos.json", "application/json", feed(clipUrl, 6, "Video 2, again").getBytes());
            TestServer.await(() -> fragment.videoRecyclerView.mediaObjects.size() == 8 && list.getAdapter().getItemCount() == 9);
            assertEquals("Video 2, again", title(list, 2));
            assertEquals("Video 3", title(list, 3));
            assertEquals("Video 6", title(list, 7));

            // Switching to downloads must stop polling: after a settling pause, the request count
            // must not change over the next 500 ms.
            activity.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.nav_downloads);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(300);
            int requests = server.requests.get();
            Thread.sleep(500);
            assertEquals(requests, server.requests.get());
            // With the server closed, the fragment still holds the last eight objects.
            server.close();
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(8, fragment.videoRecyclerView.mediaObjects.size());
        }
    }
}
