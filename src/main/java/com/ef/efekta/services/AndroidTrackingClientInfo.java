/*
 * Supplies tracking with platform facts read from Build and app facts from Utils.
 */
package com.ef.efekta.services;

import android.content.Context;
import android.os.Build;

import com.ef.efekta.Utils;

public class AndroidTrackingClientInfo implements TrackingService.ClientInfo {

    private Context context;

    public AndroidTrackingClientInfo(Context context) {
        super();
        this.context = context;
    }

    @Override
    public String getAppVersion() {
        // Joins the application name and version name with an underscore, as in name_version.
        return String.format("%s_%s", Utils.getApplicationName(context), Utils.getApplicationVersionName(context));
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public int getOSVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getDeviceId() {
        // Build.SERIAL serves as the device id.
        return Build.SERIAL;
    }

    @Override
    public String getHardwareModel() {
        // Manufacturer and model are joined by " - ".
        return Build.MANUFACTURER + " - " + Build.MODEL;
    }

}
