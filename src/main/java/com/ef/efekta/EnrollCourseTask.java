/*
 * Enrolls the user in a course, then either refreshes the dashboard for it or shows an error and
 * restores the earlier views. The steps run in a fixed order: show the loading UI, enroll, update
 * the school context, resync the session and refresh the course list, and only then check both
 * results.
 */
package com.ef.efekta;

import com.ef.efekta.model.EnrollableCourse;
import com.ef.efekta.services.HttpRequest.ResultCode;
import com.ef.efekta.services.ServiceProvider;
import com.ef.efekta.services.Str;
import com.ef.efekta.services.StudySession;
import com.ef.efekta.services.StudySessionResponse;
import com.ef.efekta.widget.AlertDialogFactory;

final class EnrollCourseTask implements Runnable {

  private DashboardActivity activity;
  private EnrollableCourse  course;

  EnrollCourseTask(DashboardActivity activity, EnrollableCourse course) {
    this.activity = activity;
    this.course = course;
  }

  public final void run() {
    activity.showLoadingCourseUi();

    StudySession session = ServiceProvider.getLoginService().getStudySession();
    StudySessionResponse enrollResponse = session.enrollCourse(course);

    session.updateSchoolContext();
    ResultCode syncResult = ServiceProvider.getLoginService().syncUserSession();

    activity.updateCourseListIfNeeded();

    // Both the enrollment and the session sync must succeed, and the sync runs even when
    // enrollment failed. An alert appears only if none is already showing: the offline text when
    // the app is offline, and a try-later error otherwise.
    if (!enrollResponse.isOK() || syncResult != ResultCode.OK) {
      if (!AlertDialogFactory.getIntance().isAlertShowing()) {
        if (!ServiceProvider.getConnectivityService().isAppOnline())
          activity.showAlert(activity.languageService.get(Str.LAN_POPUP_DEFAULT_TITLE), activity.languageService.get(Str.LAN_YOU_ARE_OFFLINE));
        else {
          activity.showAlert(activity.languageService.get(Str.LAN_GENERAL_ERROR), activity.languageService.get(Str.LAN_LOGIN_TRY_LATER));
        }
      }
      activity.loadingContainer.animate().alpha(0.0f).setListener(activity.loadingFadeOutListener);
      activity.showDefaultViewsAnimated();
      return;
    }

    // Reached only when both the enrollment and the sync succeeded.
    activity.prepareDashboardWithNewCourse();
    activity.enableUi();
  }
}
