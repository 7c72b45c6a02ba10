/*
 * Runnable that reads the active course's current level and course type code from the service's
 * storage at run time, then passes both to pullLevelProgress.
 */
package com.ef.efekta.services;

import com.ef.efekta.model.Level;

final class ScorePullTask implements Runnable {

    private ScorePullService service;

    ScorePullTask(ScorePullService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        Level activeLevel = service.userStorageReader.getActiveCourse().getCurrentLevel();
        String courseTypeCode = service.userStorageReader.getActiveCourse().getCourseTypeCode();
        ScorePullService.pullLevelProgress(service, courseTypeCode, activeLevel);
    }

}
