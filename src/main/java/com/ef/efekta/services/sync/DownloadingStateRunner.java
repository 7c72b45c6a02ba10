/*
 * Downloads one SyncEntity's file and picks the next runner from the result. The URL is the media
 * base URL with the entity's server-relative path appended, and the file is saved to the entity's
 * target file. Success leads to unzipping for zip entities and to completion otherwise.
 * Cancellation and failure lead to runners whose next state is this same runner.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.services.DownloadResult;
import com.ef.efekta.services.Downloader;
import com.ef.efekta.services.SyncStateStore;
import com.ef.efekta.util.RemotePathResolver;

import java.net.MalformedURLException;
import java.net.URL;

public class DownloadingStateRunner extends AbstractStateRunner{
	/**
	 * One downloader per runner: cancel forwards to it, and each run replaces its progress
	 * listener with one bound to the current task.
	 */
	private Downloader downloader;


	/*package*/ DownloadingStateRunner(SyncStateStore syncStateStore) {
		super(syncStateStore);
		downloader = new Downloader(syncStateStore);
	}


	@Override
	public SyncEntity.State getState() {
		return SyncEntity.State.DOWNLOADING;
	}


    @Override
	public void cancel() {
		downloader.cancel();
	}


	@Override
	public StateRunner runState(SyncTask currentTask, SyncEntity syncEntity) {
		downloader.setProgressListener(
				new DownloadProgressForwarder(this, currentTask));
		final URL downloadUrl = getDownloadUrl(syncEntity);
		final StateRunner nextState;
		if(downloadUrl == null) {
			// a malformed URL fails without an error cause
			nextState = new FailedStateRunner(null, this, this.syncStateStore);
		} else {
			final DownloadResult downloadResult =
					downloader.downloadFile(
							downloadUrl,
							syncEntity.getTargetFile()
							);
			if(downloadResult.isOk()) {
				if(!syncEntity.isZip()) {
					nextState = new CompletedStateRunner(this.syncStateStore);
				} else {
					nextState = new UnzippingStateRunner(this.syncStateStore);
				}
			} else if(downloadResult.isCanceled()) {
				nextState = new CanceledStateRunner(this, this.syncStateStore);
			} else {
				nextState = new FailedStateRunner(downloadResult.getErrorCause(), this, this.syncStateStore);
			}
		}
		return nextState;
	}
	
	
	/**
	 * Returns null instead of throwing when the joined string is not a valid URL.
	 */
	private static URL getDownloadUrl(SyncEntity syncEntity) {
		URL result;
		try {
			result = 
					new URL(
							RemotePathResolver.getMediaDownloadBaseUrl()
							+ syncEntity.getServerRelativePath());
		} catch (MalformedURLException e) {
			result = null;
		}
		return result;
	}
}
