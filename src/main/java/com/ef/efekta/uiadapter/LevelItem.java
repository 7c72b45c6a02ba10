/*
 * Holds one level's units together with the remote path and version of its content package. The
 * units list is kept as passed in, so anyone holding that list sees the same elements.
 */
package com.ef.efekta.uiadapter;

import java.util.List;

/**
 * Contains data to present a full Level, with which the user can interact.
 */
public class LevelItem extends Item {

    /**
     * CourseUiAdapterHolder relies on this order to find the unit before and after an updated one.
     */
    private final List<UnitItem> units;

    private final String contentPackageRemotePath;

    private final String contentVersion;

    public LevelItem(String id, String title, String subtitle, List<UnitItem> units, String contentPackageRemotePath, String contentVersion) {
        super(id, title, subtitle);
        this.units = units;
        this.contentPackageRemotePath = contentPackageRemotePath;
        this.contentVersion = contentVersion;
    }

    public List<UnitItem> getUnits() {
        return units;
    }

    public String getContentPackageRemotePath() {
        return contentPackageRemotePath;
    }

    public String getContentVersion() {
        return contentVersion;
    }
}
