/*
 * Broadcast receiver that reacts to any delivered intent by logging a network change and asking
 * the AndroidConnectivityService to re-evaluate connectivity asynchronously; the intent's contents
 * are not read.
 */
package com.ef.efekta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ef.efekta.util.EFLogger;

final class NetworkChangeReceiver extends BroadcastReceiver {

    private AndroidConnectivityService service;

    NetworkChangeReceiver(AndroidConnectivityService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        EFLogger.d(AndroidConnectivityService.logTag, "Network Type Changed");
        service.evaluateConnectivityAsync();
    }

}
