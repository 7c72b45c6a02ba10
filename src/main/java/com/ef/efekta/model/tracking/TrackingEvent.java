/*
 * Groups the tracking logs that share one correlation id and user; getLogs returns the very list
 * handed to the constructor, so changes to that list show through.
 */
package com.ef.efekta.model.tracking;

import java.util.List;

public class TrackingEvent {

    private String eCorrelationId;
    private String userId;
    private List<TrackingLog> logs;

    public TrackingEvent(String eCorrelationId, String userId, List<TrackingLog> logs) {
        this.eCorrelationId = eCorrelationId;
        this.userId = userId;
        this.logs = logs;
    }

    public List<TrackingLog> getLogs() {
        return logs;
    }
}
