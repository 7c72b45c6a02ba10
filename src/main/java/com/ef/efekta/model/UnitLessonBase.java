/*
 * Gson target for a unit record whose keys are capitalized (No, UnitName, Lessons and so on). It
 * carries display labels, level details, the unit's lessons inline as full Lesson objects, and the
 * step pass threshold and attempt limit, all read through getters.
 */
package com.ef.efekta.model;

import com.google.gson.annotations.SerializedName;

public class UnitLessonBase {

	/**
	 * The unit number arrives as an int, while the Display* numbers below arrive as strings.
	 */
	@SerializedName("No")
	protected int no;
	@SerializedName("UnitDesc")
	protected String description;
    @SerializedName("DisplayUnitName")
    protected String displayUnitName;
    @SerializedName("DisplayUnitDesc")
    protected String displayUnitDesc;
	@SerializedName("DisplayUnitNo")
	protected String displayUnitNo;
	@SerializedName("DisplayLevelNo")
	protected String displayLevelNo;
	@SerializedName("UnitName")
	protected String unitName;
	@SerializedName("Lessons")
	protected Lesson[] lessons;
	@SerializedName("LevelId")
	protected int levelId;
	@SerializedName("LevelName")
	protected String levelName;
	@SerializedName("Id")
	protected int id;
	@SerializedName("LevelStage")
	protected String levelStage;
	@SerializedName("LevelCode")
	protected String levelCode;
	/**
	 * Private rather than protected, so subclasses read these two only through getStepPassPercent
	 * and getMaxAtmptOnStep.
	 */
	@SerializedName("StepPassPercent")
	private int stepPassPercent;
	@SerializedName("MaxAtmptOnStep")
	private int maxAtmptOnStep;

	public String getUnitName() {
		return unitName;
	}

	public String getDescription() {
		return description;
	}

	public int getLevelId() {
		return levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public String getDisplayUnitName() {
		return displayUnitName;
	}

	public String getDisplayUnitDesc() {
		return displayUnitDesc;
	}

	public String getDisplayUnitNo() {
		return displayUnitNo;
	}

	public String getLevelStage() {
		return levelStage;
	}

	public String getDisplayLevelNo() {
		return displayLevelNo;
	}

	public int getId() {
		return id;
	}

	public int getNo() {
		return no;
	}

	public int getMaxAtmptOnStep() {
		return maxAtmptOnStep;
	}

	public int getStepPassPercent() {
		return stepPassPercent;
	}
}
