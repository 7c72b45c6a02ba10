/*
 * Pushes the activity's unit as the current enrollment, sending the unit node type's ordinal and
 * the stored school context, then asks the study session to update its school context.
 */
package com.ef.efekta;

import com.ef.efekta.model.EnrollNodeType;
import com.ef.efekta.services.ServiceProvider;

final class EnrollmentPushRunnable implements Runnable {
    private StepActivity activity;

    EnrollmentPushRunnable(StepActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        ServiceProvider.getEfWebService().pushCurrentEnrollment(EnrollNodeType.UNIT.ordinal(), this.activity.unitId, this.activity.userStorageReader.getSchoolContext());
        ServiceProvider.getLoginService().getStudySession().updateSchoolContext();
    }
}
