/*
 * Decides on its own thread whether one URL that a page loaded is a downloadable video. run first
 * calls onStartInspectingURL. For http and https addresses it then sends a HEAD request and reads
 * the response's content type. A video type other than video/mp2t, or either HLS playlist type, is
 * reported through onVideoFound. onFinishedInspectingURL then gets whether a video was reported,
 * including after an IOException has been logged. Subclasses supply the three callbacks, which run
 * on whatever thread executes run, and that is the worker thread when the search is begun with
 * start().
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server of one resource that a page loads for its headers, and reports it when it is a
 * video file or an HLS playlist.
 */
public abstract class VideoContentSearch extends Thread {

    private final String url;
    /**
     * page is the address of the page that loaded url and gives the reported website. title
     * becomes the video's name when it is not null or empty.
     */
    private final String page;
    private final String title;

    public VideoContentSearch(Context context, String url, String page, String title) {
        this.url = url;
        this.page = page;
        this.title = title;
    }

    public abstract void onStartInspectingURL();

    public abstract void onFinishedInspectingURL(boolean finished);

    public abstract void onVideoFound(String link, String name, String size, String type, String page, boolean chunked, String website);

    @Override
    public void run() {
        onStartInspectingURL();
        boolean found = false;
        HttpURLConnection connection = null;
        try {
            URL link = new URL(url);
            if (link.getProtocol().equals("http") || link.getProtocol().equals("https")) {
                connection = (HttpURLConnection) link.openConnection();
                // HEAD asks only for headers, so a large video's body is not transferred; the
                // getContentType call below is what sends the request.
                connection.setRequestMethod("HEAD");
                String contentType = connection.getContentType();
                if (contentType != null) {
                    // Parameters and letter case are dropped, so "Video/MP4; codecs=avc1" becomes
                    // "video/mp4".
                    contentType = contentType.split(";")[0].trim().toLowerCase();
                    boolean chunked = contentType.equals("application/x-mpegurl") || contentType.equals("application/vnd.apple.mpegurl");
                    // && binds tighter than ||, so playlists pass regardless; video/mp2t is
                    // excluded because it is the type of single MPEG-TS segments, such as the .ts
                    // pieces a playlist lists.
                    if (chunked || contentType.startsWith("video/") && !contentType.equals("video/mp2t")) {
                        String name = title == null || title.isEmpty() ? Uri.parse(url).getLastPathSegment() : title;
                        String website = page == null ? null : Uri.parse(page).getHost();
                        // The size is the Content-Length as text, "-1" when the server sends none.
                        // The type is "ts" for playlists and otherwise the subtype, for example
                        // "mp4" from "video/mp4".
                        onVideoFound(url, name, String.valueOf(connection.getContentLengthLong()),
                                chunked ? "ts" : contentType.substring("video/".length()), page, chunked, website);
                        found = true;
                    }
                }
            }
        } catch (IOException e) {
            Log.e("VideoContentSearch", url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        onFinishedInspectingURL(found);
    }
}
