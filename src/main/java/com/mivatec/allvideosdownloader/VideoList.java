/*
 * Collects videos in insertion order as inner Video records, skipping any whose link matches one
 * already held. The activity given to the constructor is stored; this class does not read it.
 */
package com.mivatec.allvideosdownloader;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class VideoList {

    private Activity activity;
    private List<Video> videos;

    public VideoList(Activity activity) {
        this.activity = activity;
        videos = new ArrayList<>();
    }

    /**
     * Copies the arguments into a new Video; websitename comes last and lands in website. Each add
     * scans the whole list, so its cost grows with the list size.
     */
    void addItem(String size, String type, String link, String name, String page, boolean chunked, String websitename){
        final Video video = new Video();
        video.size = size;
        video.type = type;
        video.link = link;
        video.name = name;
        video.page = page;
        video.chunked = chunked;
        video.website = websitename;
        // The first entry for a link wins; later ones are dropped. A null link matches only null.
        try {
            boolean duplicate = false;
            Iterator<Video> iterator = videos.iterator();
            while (iterator.hasNext()) {
                Video i = iterator.next();
                if(java.util.Objects.equals(i.link, video.link)) {
                    duplicate = true;
                    break;
                }
            }
            if(!duplicate) videos.add(video);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Per-entry record; checked and expanded start false and addItem does not set them.
     */
    class Video{
        String size, type, name, link, page,website;
        boolean chunked = false;
        boolean checked = false;
        boolean expanded = false;
    }
}
