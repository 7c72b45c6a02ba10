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
		
		// In recorder-and-ASR mode a finished recording dispatches no event; otherwise
		// MSG_ASR_REC_COMPLETE carries the file path.
		if (ASRSession.RECORDER_MODE_RECORDER_ASR != session.recorderMode)
			session.dispatchEvent(ASRSession.MSG_ASR_REC_COMPLETE, filePathName);
	}

	@Override
	public void onPlaybackComplete() 
	{
		EFLogger.i("ASRSession", "onPlaybackComplete");
		
		// Playback completion is always MSG_ASR_PB_COMPLETE, with no payload.
		session.dispatchEvent(ASRSession.MSG_ASR_PB_COMPLETE, null);
	}
}
