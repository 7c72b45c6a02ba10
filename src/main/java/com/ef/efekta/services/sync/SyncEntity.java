/*
 * Describes one file to sync: where it lives on the server, where it is saved, whether it is a
 * zip, its content type, its lesson and its current state. Identity rests on the server-relative
 * path alone, which getKey, equals and hashCode all use, so entities with the same path but
 * different targets are equal. SyncEntityTimestampComparator orders entities by their timestamps.
 */
package com.ef.efekta.services.sync;

import com.ef.efekta.model.KeyedObject;

import java.io.File;

public class SyncEntity implements KeyedObject {
	public static enum State {INITIATED, DOWNLOADING, UNZIPPING, COMPLETED, FAILED, CANCELED, FAILED_SEVERE};
	public static enum Type { CONTENT, MEDIA, ANY };
	
	/**
	 * New entities start in INITIATED, and the timestamp stays 0 until it is set.
	 */
	private State state = SyncEntity.State.INITIATED;
	private SyncEntity.Type type = null;
	private String serverRelativePath;
	private String targetPath;
	private final String lessonId;
	private boolean zip;
	private long timestamp;
	

	public SyncEntity(
			String serverRelativePath,
			String targetPath,
			boolean zip,
			Type type, String lessonId) {
		super();
		this.serverRelativePath = serverRelativePath;
		this.targetPath = targetPath;
		this.zip = zip;
		this.type = type;
		this.lessonId = lessonId;
	}


	public SyncEntity.State getState() {
		return state;
	}


	public SyncEntity.Type getType() {
		return type;
	}


	public File getTargetFile() {
		return new File(targetPath);
	}


	public boolean isZip() {
		return zip;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getServerRelativePath() {
		return serverRelativePath;
	}


	@Override
	public String getKey() {
		return serverRelativePath;
	}


	public void setState(State state) {
		this.state = state;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((serverRelativePath == null) ? 0 : serverRelativePath.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SyncEntity other = (SyncEntity) obj;
		if (serverRelativePath == null) {
			if (other.serverRelativePath != null)
				return false;
		} else if (!serverRelativePath.equals(other.serverRelativePath))
			return false;
		return true;
	}
	
	
	/**
	 * compareInstance reuses this one object on every call with no locking and overwrites its
	 * fields, so references returned earlier change too. lessonId stays null, since it is final
	 * and set only when the object is first created.
	 */
	private static SyncEntity sharedInstance;
	// Reuses one shared instance, only meant for comparisons
	public static SyncEntity compareInstance(String serverRelativePath,
			String targetPath, boolean zip, Type type) {
		if(sharedInstance == null) {
			sharedInstance = new SyncEntity(serverRelativePath, targetPath, zip, type, null);
		} else {
			sharedInstance.type = type;
			sharedInstance.targetPath = targetPath;
			sharedInstance.serverRelativePath = serverRelativePath;
			sharedInstance.zip = zip;
		}
		return sharedInstance;
	}
}
