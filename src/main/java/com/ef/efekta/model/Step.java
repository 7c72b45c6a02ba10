/*
 * Gson-filled model of one step: annotated fields map server keys such as stepTypeId onto short
 * names, and the step's activities are held as references.
 */
package com.ef.efekta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Step implements Serializable {

	private static final long serialVersionUID = 3411188503269400689L;
	protected String id;
	@SerializedName("stepNo")
	protected int no;
	@SerializedName("stepTitle")
	protected String title;
	@SerializedName("stepTypeId")
	protected int type;
	@SerializedName("stepTypeName")
	protected String stepTypeName;
	@SerializedName("maxAge")
	protected int maxAge;
	ActivityRef[] activities;

	public String getId() {
		return id;
	}

	public int getNo() {
		return no;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public String getStepTypeName() {
		return stepTypeName;
	}

	public ActivityRef[] getActivities() {
		return activities;
	}

	/**
	 * Drops everything up to the first '!', so "step!42" gives "42"; without a '!' indexOf returns
	 * -1 and the whole id is returned.
	 */
	public String getRawId() {
		return id.substring(id.indexOf('!') + 1);
	}
}
