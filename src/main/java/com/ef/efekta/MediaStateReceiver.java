/*
 * Keeps the static EfektaApplication.sdcardAllowed flag in step with external storage: a mounted
 * broadcast sets it true, an unmounted one sets it false.
 */
package com.ef.efekta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ef.efekta.util.EFLogger;

final class MediaStateReceiver extends BroadcastReceiver
{	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		EFLogger.d(EfektaApplication.TAG, "Media state changed, intentAction:" +intent.getAction());
		
		if(Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction()))
			EfektaApplication.sdcardAllowed = false;
		else if(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
			EfektaApplication.sdcardAllowed = true;			
	}

	public static void registerReceiver(Context context, MediaStateReceiver mediaStateReceiver) 
	{		
		IntentFilter mediaSatateFilter = new IntentFilter();
		mediaSatateFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaSatateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, so without this data scheme the filter would match
		// none of them.
		mediaSatateFilter.addDataScheme("file");				
		
		context.registerReceiver(mediaStateReceiver, mediaSatateFilter);		
	}

	/**
	 * Must get the same instance passed to registerReceiver; Android throws
	 * IllegalArgumentException for a receiver that isn't registered.
	 */
	public static void unregisterReceiver(Context context, MediaStateReceiver mediaStateReceiver) 
	{
		context.unregisterReceiver(mediaStateReceiver);
	}
}
