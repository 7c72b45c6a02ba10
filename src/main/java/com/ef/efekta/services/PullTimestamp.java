/*
 * Holds one pull time in epoch milliseconds, set at construction and read back later.
 */
package com.ef.efekta.services;

public class PullTimestamp {

    private long timeMillis;

    public PullTimestamp(long timeMillis) 
    {
        this.timeMillis = timeMillis;
    }

    public long getTimeMillis() 
    {
        return timeMillis;
    }

}
