/*
 * Keeps a list of VideoItems in memory and mirrors it to a private file by Java serialization.
 * load reads the whole list back, or starts empty when the file is missing, unreadable or of an
 * unknown class. Every add appends one item and rewrites the whole file.
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos found while browsing, newest last, kept in the app's files.
 */
public class DownloadQueues {

    private static final String FILE_NAME = "downloads.queue";
    private final Context context;
    private final ArrayList<VideoItems> list;

    private DownloadQueues(Context context, ArrayList<VideoItems> list) {
        this.context = context;
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public static DownloadQueues load(Context context) {
        // Keeping the application context means the queue does not hold on to an activity.
        Context app = context.getApplicationContext();
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput(FILE_NAME))) {
            return new DownloadQueues(app, (ArrayList<VideoItems>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            return new DownloadQueues(app, new ArrayList<VideoItems>());
        }
    }

    /**
     * Synchronized so that two adds cannot interleave their append and file write. getList is not
     * synchronized, and it returns this same list object.
     */
    public synchronized void add(String link, String name, String size, String type, String page, boolean chunked, String website) {
        VideoItems video = new VideoItems();
        video.link = link;
        video.name = name;
        video.size = size;
        video.type = type;
        video.page = page;
        video.chunked = chunked;
        video.website = website;
        list.add(video);
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE))) {
            out.writeObject(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<VideoItems> getList() {
        return list;
    }
}
