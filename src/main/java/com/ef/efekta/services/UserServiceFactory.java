/*
 * Builds the per-user services that StudySession needs; StudySession calls each method once,
 * creating the user storage first and passing it, along with the score service, into the later
 * methods.
 */
package com.ef.efekta.services;

import com.ef.efekta.services.storage.UserStorageReader;

public interface UserServiceFactory {

    AppPreferencesStorage createUserStorage(final String userId);

    ScoreService createScoreService(String userId);

    ProgressPusher createProgressPusher(String userId, ScoreService scoreService, UserStorageReader userStorageReader);

    ScorePullService createScorePullService(AppPreferencesStorage userStorageReadWriter, ScoreService scoreService);

    TrackingService createTrackingService(String userId, AppPreferencesStorage userStorageReader);

    UpdateService createUpdateService(AppPreferencesStorage storage);

}
