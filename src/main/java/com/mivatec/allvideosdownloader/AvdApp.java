/*
 * Holds the running Application in a static field; getInstance returns null until onCreate has
 * run.
 */
package com.mivatec.allvideosdownloader;

import android.app.Application;

public class AvdApp extends Application {
    private static AvdApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AvdApp getInstance() {
        return instance;
    }
}
