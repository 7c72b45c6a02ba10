package com.ef.efekta;

import java.util.TimerTask;

/**
 * Fires once the app has stayed paused for the grace period: the app is then in the background.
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
		application.inBackground = true;
		application.notifyEnterBackground();
	}
}
