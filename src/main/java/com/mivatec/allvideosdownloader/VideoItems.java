/*
 * Serializable holder for one video's size, type, name, page, link, website and chunked flag.
 */
package com.mivatec.allvideosdownloader;

import java.io.Serializable;

public class VideoItems implements Serializable {
    public String size;
    public String type;
    public String name;
    public String page;
    public String link;
    public String website;
    public boolean chunked = false;

}
