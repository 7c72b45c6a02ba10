/*
 * Records user activity events locally and pushes them to the server in batches. logEvent stores
 * each event as a TrackingLog in the keyed object store, tagged with the current session id. Once
 * ten or more logs are stored and the app is online, it hands a TrackingTask to the executor.
 * pushPendingLogs reads the stored logs back from JSON, groups them into buckets of ten, turns
 * each bucket into a TrackingClient carrying device info, sends it, and removes only the logs of
 * buckets the server accepted. Nothing is recorded while no user is logged in.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.SchoolContext;
import com.ef.efekta.model.tracking.TrackingClient;
import com.ef.efekta.model.tracking.TrackingEvent;
import com.ef.efekta.model.tracking.TrackingLog;
import com.ef.efekta.services.HttpRequest.Response;
import com.ef.efekta.services.storage.KeyedObjectStore;
import com.ef.efekta.services.storage.UserStorageReader;
import com.ef.efekta.util.EFLogger;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

public class TrackingService {

    private static final String logTag = TrackingService.class.getName();
    private final ConnectivityService connectivityService;
    private final ClientInfo clientInfo;
    private final KeyedObjectStore keyedObjectStore;
    /**
     * Set by each Start event and shared by all later events until the next Start; null until this
     * instance logs its first event.
     */
    private String sessionId;

    private final Executor executor;
    private final EfWebService efWebService;

    private final UserStorageReader userStorageReader;

    private final Gson gson;

    public TrackingService(ClientInfo clientInfo, Executor executor, EfWebService efWebService,
                           ConnectivityService connectivityService, KeyedObjectStore keyedObjectStore, UserStorageReader userStorageReader) {
        Preconditions.checkNotNull(executor);
        Preconditions.checkNotNull(efWebService);
        this.clientInfo = clientInfo;
        this.executor = executor;
        this.efWebService = efWebService;
        this.connectivityService = connectivityService;
        this.userStorageReader = userStorageReader;
        this.keyedObjectStore = keyedObjectStore;
        gson = new Gson();
    }

    public void logEvent(TrackEventType trackEventType) {
        logEvent(trackEventType, null, null);
    }

    public void logEvent(TrackEventType trackEventType, String eActionName, String eActionParam) {
        if (userStorageReader == null) return;

        // if we are not logged in -> don't track anything
        if (!userStorageReader.isLoggedIn()) return;


        EFLogger.d(logTag, "logEvent" + trackEventType);

        // A fresh id is drawn on every call but is kept only for a Start event, where it becomes
        // the new session id.
        final String correlationId = UUID.randomUUID().toString();

        // if it's a start event -> reset sessionId:
        if (trackEventType == TrackEventType.Start) {
            sessionId = correlationId;
        } else if (sessionId == null) {
            // if it's not a start event, but sessionId hasnt been set yet -> log an extra start event first, which sets it:
            logEvent(TrackEventType.Start, "auto", "triggered by" + trackEventType.toString());
        }

        final String eventId = UUID.randomUUID().toString();
        final TrackingLog trackingLog =
                new TrackingLog(
                        sessionId,
                        eventId,
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()),
                        trackEventType.ordinal(),
                        eActionName,
                        eActionParam);

        // store trackingLog:
        keyedObjectStore.store(trackingLog);

        // End events are stored but never start a push; they wait until a later event finds the
        // threshold reached.
        if (trackEventType != TrackEventType.End) {
            final SchoolContext schoolContext = userStorageReader.getSchoolContext();
            final String rawId = schoolContext.getUser().getRawId();
            // The count includes logs left over from earlier failed pushes.
            if (keyedObjectStore.getAll().size() >= 10 && connectivityService.isAppOnline()) {
                executor.execute(new TrackingTask(this, rawId));
            }
        }
    }

    /**
     * Logs that share a correlation id become one TrackingEvent; the id is read from each log and
     * then cleared, so it stays only on the event.
     */
    private TrackingClient toTrackingClient(TrackingLog[] trackingLogs, String userId) {
        // group the tracking logs into tracking events by their correlationId:
        Map<String, TrackingEvent> eventMap = new HashMap<>();

        for (TrackingLog trackingLog : trackingLogs) {

            // the eCorrelationId is not sent to the server:
            String correlationId = trackingLog.geteCorrelationId();
            trackingLog.seteCorrelationId(null);

            if (eventMap.get(correlationId) == null) {
                List<TrackingLog> trackingLogList = new ArrayList<>();
                trackingLogList.add(trackingLog);

                TrackingEvent newTrackingEvent = new TrackingEvent(correlationId, userId, trackingLogList);
                eventMap.put(correlationId, newTrackingEvent);
            } else {
                eventMap.get(correlationId).getLogs().add(trackingLog);
            }
        }

        TrackingClient trackingClient = new TrackingClient(
                clientInfo.getAppVersion(),
                clientInfo.getPlatform(),
                clientInfo.getOSVersion(),
                clientInfo.getDeviceId(),
                clientInfo.getHardwareModel(),
                eventMap.values().toArray(new TrackingEvent[eventMap.values().size()]));
        return trackingClient;
    }

    synchronized final void pushPendingLogs(String userId) {
        final Map<String, Object> storedTrackingLogs = keyedObjectStore.getAll();
        final ArrayList<Map<String, TrackingLog>> trackingLogsBuckets = new ArrayList<>(storedTrackingLogs.size() / 10);
        final ArrayList<String> pushedIds = new ArrayList<>();

        int i = 0;
        // Keys are taken in map iteration order; a log whose JSON yields null is skipped but still
        // counts toward the position, so a bucket can hold fewer than ten logs.
        for (final String key : storedTrackingLogs.keySet()) {
            // start a new bucket every 10 logs
            int bucketNum = i / 10;
            if (bucketNum == trackingLogsBuckets.size()) {
                trackingLogsBuckets.add(new HashMap<String, TrackingLog>(10));
            }
            final Map<String, TrackingLog> bucket = trackingLogsBuckets.get(bucketNum);

            final TrackingLog trackingLog = gson.fromJson((String) storedTrackingLogs.get(key), TrackingLog.class);
            if (trackingLog != null) {
                bucket.put(key, trackingLog);
            }
            i++;

            // stop once all full buckets have been filled
            final int maxIndex = storedTrackingLogs.size() / 10 * 10;
            if (i == maxIndex) break;
        }

        for (Map<String, TrackingLog> trackingLogsBucket : trackingLogsBuckets) {
            final TrackingLog[] trackingLogsArray = trackingLogsBucket.values().toArray(new TrackingLog[trackingLogsBucket.size()]);

            final TrackingClient trackingClient = toTrackingClient(trackingLogsArray, userId);
            final SchoolContext schoolContext = userStorageReader.getSchoolContext();
            // Each bucket is sent as a separate request, using the school context read at that
            // moment.
            final Response trackingResponse = efWebService.pushTrackingData(schoolContext, trackingClient);

            if (trackingResponse.isOK()) {
                pushedIds.addAll(trackingLogsBucket.keySet());
            } else {
                // leave tracking data stored if pushing fails, retry sending next time tracking data is pushed
                EFLogger.d(logTag, "Failed to push Tracking Data to the server");
            }
        }

        // clear pushed tracking data
        for (final String key : pushedIds) {
            // Removal runs only after every bucket was tried, so the keys of a failed bucket stay
            // stored and are read again on the next push.
            keyedObjectStore.remove(key);
        }
    }

    public interface ClientInfo {
        String getAppVersion();

        String getPlatform();

        /**
         * Unlike the other client fields, the OS version is an int.
         */
        int getOSVersion();

        String getDeviceId();

        String getHardwareModel();
    }

    public enum TrackEventType {
        // Ping = 0 | Start = 1 | End = 2 | Login = 3 | Logout = 4 | ChangeLanguage = 5 | ResetApp = 6
        Ping,
        Start,
        End,
        Login,
        Logout,
        ChangeLanguage,
        ResetApp
    }
}
