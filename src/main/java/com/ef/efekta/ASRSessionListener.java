package com.ef.efekta;

import com.ef.efekta.audiorecorder.RecorderAndPlaybackListener;
import com.ef.efekta.util.EFLogger;

/**
 * Forwards recorder and playback callbacks to the session as numbered events.
 */
final class ASRSessionListener implements RecorderAndPlaybackListener 
{
	private ASRSession session;
	
	ASRSessionListener(ASRSession session) 
	{
		this.session = session;
	}

	@Override
	public void onRecordingComplete(String filePathName) 
	{
		EFLogger.i("ASRSession", "onRecordingComplete,fileName=" + filePathName);
		
		// In recorder mode 3 a finished recording dispatches no event; otherwise event 2 carries
		// the file path.
		if (3 != session.recorderMode)
			session.dispatchEvent(2, filePathName);
	}

	@Override
	public void onPlaybackComplete() 
	{
		EFLogger.i("ASRSession", "onPlaybackComplete");
		
		// Playback completion is always event 3, with no payload.
		session.dispatchEvent(3, null);
	}
}
