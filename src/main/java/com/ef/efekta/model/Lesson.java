/*
 * Lesson content read from data, holding refs to its steps and its image plus media package
 * details. Those refs start unresolved and LevelResolver fills them from its maps. getStepIndex
 * maps a step id to its position.
 */
package com.ef.efekta.model;

public class Lesson {
	private String id;
	private int maxAge;
	private String lessonDescr;
	private String lessonTopic;
	private int lessonNo;
	private int lessonType_id;
	private String lessonTypeName;
	private MediaRef lessonImage;
	private StepRef[] steps;
	private String mediaVersion;
	private String mediaPackageRemotePath;
	private int mediaPackageSize;

	public int getLessonNo() {
		return lessonNo;
	}

	public String getLessonTopic() {
		return lessonTopic;
	}

	public MediaRef getLessonImage() {
		return lessonImage;
	}

	public String getLessonDescr() {
		return lessonDescr;
	}

	public int getLessonType_id() {
		return lessonType_id;
	}

	public String getLessonTypeName() {
		return lessonTypeName;
	}

	public StepRef[] getSteps() {
		return steps;
	}

	public String getId() {
		return id;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public String getMediaPackageRemotePath() {
		return mediaPackageRemotePath;
	}

	public int getMediaPackageSize() {
		return mediaPackageSize;
	}

	public String getMediaVersion() {
		return mediaVersion;
	}

	/**
	 * Text after the first '!', e.g. a!42 gives 42. With no '!', indexOf returns -1, so the whole
	 * id is returned.
	 */
	public String getRawId() {
		return id.substring(id.indexOf("!") + 1);
	}

	/**
	 * Compares ids only, so it works before the step refs are resolved. It returns the zero-based
	 * position of the first match, e.g. the third step gives 2, or defaultIndex when none matches.
	 */
	public int getStepIndex(String stepId, int defaultIndex) {
		int i = 0;
		for (StepRef step : getSteps()) {
			if(step.getId().equals(stepId)) {
				return i;
			}
			i++;
		}
		return defaultIndex;
	}

}
