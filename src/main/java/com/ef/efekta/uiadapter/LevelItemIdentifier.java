package com.ef.efekta.uiadapter;

/**
 * A level as the level navigation lists it: its id, its shown name and whether it is locked.
 */
public final class LevelItemIdentifier {
    /**
     * All three fields are final, so an instance never changes once built. None of them is checked
     * for null.
     */
    private final String id;
    private final String name;
    private final boolean locked;

    public LevelItemIdentifier(String id, String name, boolean locked) {
        this.id = id;
        this.name = name;
        this.locked = locked;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isLocked() {
        return locked;
    }
}
