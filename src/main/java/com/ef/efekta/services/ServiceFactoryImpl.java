/*
 * Builds the per-user services, taking shared singletons from ServiceProvider and naming each new
 * per-user store after the user id. The score service's pass thresholds come from Prefs, one
 * strategy each for step, lesson and unit. The progress pusher, score puller and tracking service
 * each get their own single-thread executor, so that service's queued work runs one task at a
 * time. Arguments are checked with Preconditions, which throw IllegalArgumentException on a null
 * or empty id or a null collaborator.
 */
package com.ef.efekta.services;

import com.ef.efekta.Prefs;
import com.ef.efekta.model.scoring.PassAndSumScoresOnPercentagePassedResultStrategy;
import com.ef.efekta.model.scoring.PassOnPercentageSumScoresResultStrategy;
import com.ef.efekta.services.storage.KeyedObjectStore;
import com.ef.efekta.services.storage.UserStorageReader;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ServiceFactoryImpl implements UserServiceFactory {

    ServiceFactoryImpl() {

    }

    @Override
    public final AppPreferencesStorage createUserStorage(String userId) {
        Preconditions.checkArgument(userId != null && !userId.isEmpty());
        KeyedObjectStore store = ServiceProvider.createKeyedObjectStore(userId);
        return new AppPreferencesStorage(store);
    }

    @Override
    public final ScoreService createScoreService(String userId) {
        Preconditions.checkArgument(userId != null && !userId.isEmpty());
        // The class name is appended to the user id so score data is opened under a different key
        // from the store that createUserStorage opens for the same user.
        KeyedObjectStore store = ServiceProvider.createKeyedObjectStore(userId + ScoreService.class.getName());
        // Step, lesson and unit results each get their own strategy instance, built from a
        // separate pass percentage read from Prefs; the ScoreService constructor below takes them
        // in unit, lesson, step order.
        PassAndSumScoresOnPercentagePassedResultStrategy stepResultStrategy = new PassAndSumScoresOnPercentagePassedResultStrategy(Prefs.getPassStepPercentage());
        PassOnPercentageSumScoresResultStrategy lessonResultStrategy = new PassOnPercentageSumScoresResultStrategy(Prefs.getPassLessonPercentage());
        PassOnPercentageSumScoresResultStrategy unitResultStrategy = new PassOnPercentageSumScoresResultStrategy(Prefs.getPassUnitPercentage());
        return new ScoreService(ServiceProvider.getBus(), store,
                unitResultStrategy, lessonResultStrategy, stepResultStrategy);
    }

    @Override
    public final ProgressPusher createProgressPusher(String userId, ScoreService scoreService,
                                               UserStorageReader userStorageReader) {
        Preconditions.checkArgument(userId != null && !userId.isEmpty());
        Preconditions.checkArgument(scoreService != null);
        Preconditions.checkArgument(userStorageReader != null);
        // The key-value store name is prefixed with progress_pusher_sp_ and the user id, giving
        // each user a separate store, and one worker thread runs the pusher's work.
        return new ProgressPusher(scoreService, userStorageReader,
                ServiceProvider.createKeyValueStore("progress_pusher_sp_" + userId), ServiceProvider.getEfWebService(), Executors.newFixedThreadPool(1));
    }

    @Override
    public final ScorePullService createScorePullService(AppPreferencesStorage userStorageReader, ScoreService scoreService) {
        Preconditions.checkArgument(userStorageReader != null);
        Preconditions.checkArgument(scoreService != null);
        // The same storage object is passed twice and fills both storage parameters of the
        // ScorePullService constructor.
        return new ScorePullService(Executors.newFixedThreadPool(1),
                ServiceProvider.getEfWebService(), scoreService, userStorageReader, userStorageReader);
    }

    @Override
    public final UpdateService createUpdateService(AppPreferencesStorage userStorageReader) {
        Preconditions.checkArgument(userStorageReader != null);
        return new UpdateService(ServiceProvider.getEfWebService(), ServiceProvider.getFileCache());
    }

    @Override
    public final TrackingService createTrackingService(String userId, AppPreferencesStorage userStorageReader) {
        Preconditions.checkArgument(userStorageReader != null);
        Preconditions.checkArgument(userId != null && !userId.isEmpty());
        // ServiceProvider.context must already be set, because the tracking client info is built
        // from it; otherwise checkNotNull throws NullPointerException before anything is created.
        Preconditions.checkNotNull(ServiceProvider.context);

        AndroidTrackingClientInfo trackingClientInfo = new AndroidTrackingClientInfo(ServiceProvider.context);
        ExecutorService service = Executors.newFixedThreadPool(1);
        // The tracking store name combines a fixed prefix with the user id, so each user's
        // tracking data is stored separately.
        KeyedObjectStore keyedObjectStore = ServiceProvider.createKeyedObjectStore("track_service_sp_" + userId);

        return new TrackingService(trackingClientInfo, service,
                ServiceProvider.getEfWebService(), ServiceProvider.getConnectivityService(),
                keyedObjectStore, userStorageReader);
    }

}
