/*
 * Media item read from data, with its id, URL and maxAge value.
 */
package com.ef.efekta.model;

public class Media {
    private String id;
    private int maxAge;
    private String url;

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public int getMaxAge() {
        return maxAge;
    }
}
