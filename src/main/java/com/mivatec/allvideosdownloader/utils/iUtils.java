package com.mivatec.allvideosdownloader.utils;

import android.util.Patterns;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class iUtils {

    /**
     * True when the text is a web address (with or without its scheme), false for a search.
     */
    public static boolean checkURL(String url) {
        return Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }
}
