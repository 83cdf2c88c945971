/*
 * Mutable bean for one home-grid entry: an int image id, a display name and the address the entry
 * opens, each with a getter and setter.
 */
package com.mivatec.allvideosdownloader;

/**
 * One site of the browser's home grid.
 */
public class WebItems {
    private int image;
    private String name;
    private String url;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
