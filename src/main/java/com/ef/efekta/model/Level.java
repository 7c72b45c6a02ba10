/*
 * Level content read from data, holding unit refs, a level test unit, a name ref and content
 * package details. LevelResolver fills the unit refs and the name ref. findUnitById and
 * getUnitIndex then search the unit list by id.
 */
package com.ef.efekta.model;

public class Level {
	private String id;
	private int maxAge;
	private String levelCode;
	private String levelNo;
	private UnitRef levelTestUnit;
	private String contentVersion;
	private String contentPackageRemotePath;
	private int contentPackageSize;
	private UnitRef[] units;
	private LevelNameRef levelName;

	
	public UnitRef[] getUnits() {
		return units;
	}

	public String getId() {
		return id;
	}

	public String getLevelCode() {
		return levelCode;
	}

	public String getLevelNo() {
		return levelNo;
	}

	public UnitRef getLevelTestUnit() {
		return levelTestUnit;
	}

	public int getMaxAge() {
		return maxAge;
	}

	public String getContentPackageRemotePath() {
		return contentPackageRemotePath;
	}

	public int getContentPackageSize() {
		return contentPackageSize;
	}

	public String getContentVersion() {
		return contentVersion;
	}

	/**
	 * Text after the first '!', or the whole id when there is no '!'.
	 */
	public String getRawId() {
		return id.substring(id.indexOf("!") + 1);
	}

	public LevelNameRef getLevelName() {
		return levelName;
	}

	/**
	 * Returns the resolved Unit of the first ref whose id matches. It returns null when no id
	 * matches, and also when that ref was never filled.
	 */
	public Unit findUnitById(String id) {
		for (UnitRef unit : getUnits()) {
			if (unit.getId().equals(id)) {
				return unit.get();
			}
		}
		return null;
	}

	/**
	 * Zero-based position of the first unit whose id matches, e.g. the third unit gives 2, else
	 * defaultIndex.
	 */
	public int getUnitIndex(String unitId, int defaultIndex) {
		int i = 0;
		for (UnitRef unit : getUnits()) {
			if(unit.getId().equals(unitId)) {
				return i;
			}
			i++;
		}
		return defaultIndex;
	}

}
