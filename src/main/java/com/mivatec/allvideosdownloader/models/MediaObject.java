/*
 * Read-only value for one trending video: title, media URL and thumbnail address, with getters
 * only and value equality over all three.
 */
package com.mivatec.allvideosdownloader.models;

import java.util.Objects;

/**
 * One video of the trending feed, as the database holds it.
 */
public class MediaObject {
    private String title;
    private String media_url;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check also returns false for null; Objects.equals lets any field be null,
        // and two nulls count as equal.
        if (!(o instanceof MediaObject)) {
            return false;
        }
        MediaObject other = (MediaObject) o;
        return Objects.equals(title, other.title) && Objects.equals(media_url, other.media_url)
                && Objects.equals(thumbnail, other.thumbnail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, media_url, thumbnail);
    }
}
