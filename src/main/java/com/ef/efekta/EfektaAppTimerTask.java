package com.ef.efekta;

import java.util.TimerTask;

/**
 * Each timer tick checks booking status first, then fetches the schedule.
 */
final class EfektaAppTimerTask extends TimerTask
{
	private EfektaApplication application;
	
	EfektaAppTimerTask(EfektaApplication application) 
	{
		this.application = application;
	}
	
	@Override
	public void run() 
	{
		application.checkBookingStatus(true);
		application.getSchedule();
	}
}
