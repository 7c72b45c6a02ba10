/*
 * Runs the activity's super$hideUnitFragment when posted; any RuntimeException it throws is logged
 * under the DashboardActivity_ tag instead of propagating.
 */
package com.ef.efekta;

import android.util.Log;

final class DashboardHideUnitFragmentRunnable
  implements Runnable
{
  private DashboardActivity_ activity;

  DashboardHideUnitFragmentRunnable(DashboardActivity_ activity)
  {
    this.activity = activity;
  }

  public final void run()
  {
    try
    {
      this.activity.super$hideUnitFragment();
    }
    catch (RuntimeException e)
    {
      Log.e("DashboardActivity_", "A runtime exception was thrown while executing code in a runnable", e);
    }
  }
}
