/*
 * Tracks whether a network is active and whether the server answers, keeping the result in state
 * and passing events to registered listeners. The constructor registers the service on the Otto
 * bus and registers a NetworkChangeReceiver for connectivity-change broadcasts.
 * reevaluateConnectivity hands a ConnectivityCheckTask to AsyncTask.execute. evaluateConnectivity
 * picks one of four ConnectivityState values, may arm a ten-second retry timer, and posts a
 * ConnectivityStateNotifier to the main looper. The synchronized getters combine state with a
 * fresh active-network check.
 */
package com.ef.efekta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ef.efekta.AppStorage;
import com.ef.efekta.EfektaApplication;
import com.ef.efekta.Utils;
import com.ef.efekta.util.EFLogger;
import com.google.common.base.Preconditions;
import com.squareup.otto.Bus;

import java.util.HashSet;
import java.util.Timer;

/**
 * Implements logic for detecting network state, as well as if network state allows
 * communication with the servers (Sync).
 */

public class AndroidConnectivityService implements ConnectivityService {
    final static String logTag = AndroidConnectivityService.class.getSimpleName();
    EfWebService webService;
    final Bus bus;
    AppStorage appStorage;
    private final Context context;
    Timer retryTimer;

    /**
     * Gives static, package-level access to the private notifyListeners.
     */
    static void notifyListenersOf(AndroidConnectivityService service, ConnectivityStateEvent event) {
        service.notifyListeners(event);
    }

    /**
     * Determines the connectivity state, schedules a retry while the server is unreachable
     * and posts the result to the main thread.
     */
    static void evaluateConnectivity(AndroidConnectivityService service) {
        // When there is no active NetworkInfo, the state is set without contacting the server.
        if (!service.hasActiveNetwork()) {
            service.setState(ConnectivityState.NOT_ONLINE);
        } else if (!service.hasActiveNetwork() || !service.webService.isServerReachable()) {
            service.setState(ConnectivityState.NOT_ONLINE_CONNECTED_BUT_NO_INTERNET);
        } else {
            boolean useCellularDataSettingEnable = service.appStorage.isUseCellularDataSettingEnable();
            // A non-Wi-Fi network with the cellular-data setting off gives ONLINE_NO_DOWNLOADS;
            // Wi-Fi, or cellular with the setting on, gives ONLINE.
            if (Utils.isNetworkAvailableAndNotWifi(EfektaApplication.getContext()) && !useCellularDataSettingEnable) {
                service.setState(ConnectivityState.ONLINE_NO_DOWNLOADS);
            } else {
                service.setState(ConnectivityState.ONLINE);
            }
        }
        EFLogger.d(logTag, "Network state evaluated to " + service.state);
        // Only this state arms a retry: a pending timer is cancelled first so its check does not
        // also fire, and a new ConnectivityCheckTimerTask is scheduled 10000 ms out when
        // retryEnabled is true.
        if (ConnectivityState.NOT_ONLINE_CONNECTED_BUT_NO_INTERNET == service.state) {
            if (service.retryTimer != null) {
                service.retryTimer.cancel();
            }
            if (service.retryEnabled) {
                service.retryTimer = new Timer();
                service.retryTimer.schedule(new ConnectivityCheckTimerTask(service), 10000L);
            }
        }
        // Posting to the main looper runs the notifier on the UI thread, whichever thread
        // evaluated the state.
        new Handler(Looper.getMainLooper()).post(new ConnectivityStateNotifier(service));
    }

    static ConnectivityStateEvent createStateEvent(AndroidConnectivityService service) {
        // Only ONLINE maps to SYNC_ALLOWED; for example, ONLINE_NO_DOWNLOADS with an active
        // network yields an event of (true, SYNC_NOT_ALLOWED).
        ConnectivityStateEvent.ConnectivityLevel level = service.state == ConnectivityState.ONLINE
                ? ConnectivityStateEvent.ConnectivityLevel.SYNC_ALLOWED
                : ConnectivityStateEvent.ConnectivityLevel.SYNC_NOT_ALLOWED;
        boolean appOnline = service.isAppOnline();
        return new ConnectivityStateEvent(appOnline, level);
    }

    public AndroidConnectivityService(
            Bus bus,
            EfWebService webService,
            AppStorage appStorage,
            Context context) {
        Preconditions.checkNotNull(bus);
        Preconditions.checkNotNull(webService);
        Preconditions.checkNotNull(appStorage);
        Preconditions.checkNotNull(context);

        this.bus = bus;
        this.webService = webService;
        this.appStorage = appStorage;
        this.context = context;
        bus.register(this);

        // From construction on, connectivity-change broadcasts reach NetworkChangeReceiver.
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * It is volatile so that a write on one thread is seen by evaluateConnectivity on another;
     * false stops new retry timers from being scheduled.
     */
    volatile boolean retryEnabled = true;

    /**
     * Until the first evaluation, isAppOnline and isNetworkOkForDownloads depend only on
     * hasActiveNetwork.
     */
    ConnectivityState state = ConnectivityState.ONLINE; // start with being online

    /**
     * Guarded by this object's lock through the synchronized add, remove and notify methods; the
     * HashSet ignores a listener added twice.
     */
    private HashSet<ConnectivityStateEventListener> listeners = new HashSet<ConnectivityStateEventListener>();
    private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);

    @Override
    public void reevaluateConnectivity() {
        evaluateConnectivityAsync();
    }

    @Override
    public synchronized boolean isAppOnline() {
        // A live network is also required, so a stale state is not reported after the network
        // drops; for example, state ONLINE with a null getActiveNetworkInfo gives false.
        return hasActiveNetwork() && (state == ConnectivityState.ONLINE || state == ConnectivityState.ONLINE_NO_DOWNLOADS);
    }

    @Override
    public synchronized boolean isNetworkOkForDownloads() {
        return hasActiveNetwork() && state == ConnectivityState.ONLINE;
    }

    @Override
    public synchronized ConnectivityState getConnectivityState() {
        return state;
    }

    private synchronized void setState(ConnectivityState state) {
        this.state = state;
    }

    final boolean hasActiveNetwork() {
        // The system service is queried on every call and nothing is cached.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        return networkInfo != null;
    }

    @Override
    public synchronized void addListener(ConnectivityStateEventListener l) {
        listeners.add(l);
    }

    @Override
    public synchronized void removeListener(ConnectivityStateEventListener l) {
        listeners.remove(l);
    }

    private synchronized void notifyListeners(ConnectivityStateEvent event) {
        // Delivery holds this object's lock, so other threads cannot add or remove listeners
        // meanwhile; null entries are skipped.
        for (ConnectivityStateEventListener l : listeners)
            if (l != null)
                l.onStateChange(event);
    }

    /**
     * Evaluates connectivity on a background thread.
     */
    final synchronized void evaluateConnectivityAsync() {
        // Returns at once; the ConnectivityCheckTask runs on AsyncTask's shared background
        // executor.
        AsyncTask.execute(new ConnectivityCheckTask(this));
    }





}
