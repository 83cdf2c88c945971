package com.mivatec.allvideosdownloader;

/**
 * One open browser window; its name is the window's address.
 */
public class WindowItems {
    private String name;

    public String getName() {
        return name;
    }
}
