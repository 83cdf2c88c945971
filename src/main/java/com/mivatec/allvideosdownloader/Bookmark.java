/*
 * Stores bookmarks as one JSON array string under the key "bookmarks", in a private preferences
 * file of the same name. save reads the whole array, appends this title and url, and writes it all
 * back; load turns each entry into a new Bookmark.
 */
package com.mivatec.allvideosdownloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved page. The saved bookmarks (title and url) are kept in the app's preferences.
 */
public class Bookmark {

    private static final String PREFS = "bookmarks";
    /**
     * Only title and url are written by save and set by load, so icon is never stored.
     */
    public Bitmap icon;
    public String title;
    public String url;

    public void save(Context context) {
        JSONArray saved = saved(context);
        try {
            saved.put(new JSONObject().put("title", title).put("url", url));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(PREFS, saved.toString()).apply();
    }

    public static List<Bookmark> load(Context context) {
        JSONArray saved = saved(context);
        List<Bookmark> bookmarks = new ArrayList<>();
        for (int i = 0; i < saved.length(); i++) {
            Bookmark bookmark = new Bookmark();
            bookmark.title = saved.optJSONObject(i).optString("title");
            bookmark.url = saved.optJSONObject(i).optString("url");
            bookmarks.add(bookmark);
        }
        return bookmarks;
    }

    /**
     * Starts from "[]" when nothing has been saved. An unparsable value becomes an empty array, so
     * the next save overwrites it with only the new entry.
     */
    private static JSONArray saved(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            return new JSONArray(prefs.getString(PREFS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
