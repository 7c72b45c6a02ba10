package com.ef.efekta;

/**
 * Implemented by the host activity of LevelFragment; onAttach throws if it is missing.
 */
public interface LevelChangedListener {
    
    /**
     * Called before the active level changes.
     */
    public void onLevelWillChange();
    
    /**
     * Called once a level change has been confirmed.
     * @param level : index of the new level
     */
    public void onLevelChangeHasConfirmed(int level);

}
