/*
 * Checks how VideoContentSearch classifies a link. inspect runs a search as a thread whose
 * callbacks record the found fields and the finished flag, and joins it for at most ten seconds.
 * Against TestServer, a webm file and an m3u8 playlist are reported with size, type, chunked flag
 * and the page's host. A script, a missing path and a data URI are not reported, and neither is
 * anything once the server is closed.
 */
package com.mivatec.allvideosdownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoContentSearchTest {

    /** Inspects one link and returns what was found (or null) and whether it ended with a find. */
    static Object[] inspect(String url, String page, String title) throws InterruptedException {
        // Slot 0 gets the onVideoFound fields as an array and slot 1 the flag from
        // onFinishedInspectingURL; either stays null if its callback never runs.
        final Object[] result = new Object[2];
        VideoContentSearch search = new VideoContentSearch(null, url, page, title) {
            @Override
            public void onStartInspectingURL() {
            }

            @Override
            public void onFinishedInspectingURL(boolean finished) {
                result[1] = finished;
            }

            @Override
            public void onVideoFound(String link, String name, String size, String type, String page, boolean chunked, String website) {
                result[0] = new Object[]{link, name, size, type, page, chunked, website};
            }
        };
        search.start();
        // join returns quietly on timeout, so a search that hangs leaves null slots instead of
        // failing here.
        search.join(10000);
        return result;
    }

    @Test
    public void videosAndPlaylistsAreFoundAndNothingElse() throws Exception {
        try (TestServer server = new TestServer()) {
            String page = "https://videos.example.org/watch";
            String webm = server.put("/a/clip", "video/webm; codecs=vp9", new byte[10]);
            Object[] found = inspect(webm, page, "My clip");
            // The given title is kept, size 10 is the body length, webm comes from the content
            // type without its codecs parameter, chunked is false, and the website is the page's
            // host, not the server's.
            assertArrayEquals(new Object[]{webm, "My clip", "10", "webm", page, false, "videos.example.org"}, (Object[]) found[0]);
            assertTrue((Boolean) found[1]);

            String playlist = server.put("/b/index.m3u8", "application/x-mpegURL", new byte[5]);
            found = inspect(playlist, page, "");
            // With an empty title the name falls back to the last path segment, and the m3u8
            // content type is reported as type ts with chunked true.
            assertArrayEquals(new Object[]{playlist, "index.m3u8", "5", "ts", page, true, "videos.example.org"}, (Object[]) found[0]);

            // A script type, a path the server answers with 404, and a data URI must each give no
            // video and finished false.
            for (String notAVideo : new String[]{server.put("/c.js", "application/javascript", new byte[3]),
                    server.url("/gone.mp4"), "data:video/mp4;base64,AAAA"}) {
                found = inspect(notAVideo, page, "title");
                assertNull(found[0]);
                assertFalse((Boolean) found[1]);
            }
            // Once the server is closed the same webm link can no longer be fetched, and the
            // search must report nothing and end with false.
            server.close();
            found = inspect(webm, page, "title");
            assertNull(found[0]);
            assertEquals(false, found[1]);
        }
    }
}
