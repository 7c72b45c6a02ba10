/*
 * Wraps the role play's segment array and returns the same array, which the fragment indexes by
 * position.
 */
package com.ef.efekta.nativeactivities;

public class RoleplayMedia {

    private final Segment[] segments;

    public RoleplayMedia(Segment[] segments) {
        this.segments = segments;
    }

    public Segment[] getSegments() {
        return segments;
    }
}
