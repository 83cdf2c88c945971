/*
 * Holds one listed video: display name, file name, content uri and path, each with a getter and
 * setter and no checks.
 */
package com.mivatec.allvideosdownloader;

import android.net.Uri;

/**
 * One video file of the downloaded or gallery list.
 */
public class Files {
    /**
     * GalleryVideoPlayerRecyclerView treats a name of exactly one space as a blank row with
     * nothing to play.
     */
    private String name;
    private String filename;
    private Uri uri;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
