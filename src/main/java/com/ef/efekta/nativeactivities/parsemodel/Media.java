/*
 * Holds a media id and the url that Segment appends to a path.
 */
package com.ef.efekta.nativeactivities.parsemodel;

public class Media {
    String id;
    String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
