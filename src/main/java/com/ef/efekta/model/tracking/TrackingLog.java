/*
 * One tracked event with its date, type, data and description; the correlation id is the only
 * field that can change after construction.
 */
package com.ef.efekta.model.tracking;

import com.ef.efekta.model.KeyedObject;

public class TrackingLog implements KeyedObject {

    private String eCorrelationId;
    private String eId;
    private String eDate;
    private int eType;
    private String eData;
    private String desc;


    public TrackingLog(String eCorrelationId, String eId, String eDate,
                       int eType, String eData, String desc) {
        this.eCorrelationId = eCorrelationId;
        this.eId = eId;
        this.eDate = eDate;
        this.eType = eType;
        this.eData = eData;
        this.desc = desc;
    }


    @Override
    public String getKey() {
        // Logs are keyed by eId alone, so two logs with the same eId share a key.
        return eId;
    }

    public String geteCorrelationId() {
        return eCorrelationId;
    }

    public void seteCorrelationId(String eCorrelationId) {
        this.eCorrelationId = eCorrelationId;
    }
}
