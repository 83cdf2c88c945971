/*
 * Reuses the gallery list's inline playback for the trending feed, changing only the source label
 * it reports and where each row's media URL and title come from.
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;
import android.util.AttributeSet;

import com.mivatec.allvideosdownloader.models.MediaObject;

/**
 * The trending list: plays its rows inline as the gallery list does.
 */
public class VideoPlayerRecyclerView extends GalleryVideoPlayerRecyclerView {

    public VideoPlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        source = "trending videos";
    }

    @Override
    String[] media(int position) {
        MediaObject mediaObject = (MediaObject) mediaObjects.get(position);
        return new String[]{mediaObject.getMedia_url(), mediaObject.getTitle()};
    }
}
