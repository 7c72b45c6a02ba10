/*
 * Holds the app and device details of one tracking upload together with its events; the
 * constructor sets every field once, and keeps the events array as passed rather than copying it.
 */
package com.ef.efekta.model.tracking;

public class TrackingClient {

    private String appVersion;
    private String platform;
    private int OSVersion;
    private String deviceId;
    private String hardwareModel;
    private TrackingEvent[] events;

    public TrackingClient(String appVersion, String platform, int OSVersion,
                          String deviceId, String hardwareModel,
                          TrackingEvent[] events) {
        this.appVersion = appVersion;
        this.platform = platform;
        this.OSVersion = OSVersion;
        this.deviceId = deviceId;
        this.hardwareModel = hardwareModel;
        this.events = events;
    }
}
