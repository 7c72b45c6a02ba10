/*
 * Keeps a set of unit update listeners for course adapters and lets subclasses broadcast unit
 * changes and unit passes to them. Adding, removing and notifying all lock the adapter, so the set
 * cannot change from another thread while a broadcast walks it.
 */
package com.ef.efekta.uiadapter;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractCourseUiAdapter implements CourseUiAdapter {
	
	/**
	 * A HashSet, so the same listener added twice is registered once, and the order of callbacks
	 * is not fixed.
	 */
	private Set<UnitUpdateListener> unitUpdateListeners;
	
	public AbstractCourseUiAdapter(){
		unitUpdateListeners = new HashSet<UnitUpdateListener>();
	}
	
	@Override
	synchronized 
	public void addUnitUpdateListener(UnitUpdateListener unitUpdateListener) {
		unitUpdateListeners.add(unitUpdateListener);
	}
	
	@Override
	synchronized 
	public void removeUnitUpdateListener(UnitUpdateListener unitUpdateListener) {
		unitUpdateListeners.remove(unitUpdateListener);
	}
	
	/**
	 * A listener must not add or remove listeners from inside its callback on the same thread,
	 * because the set would change during iteration and the HashSet iterator throws
	 * ConcurrentModificationException.
	 */
	protected synchronized void notifyUnitUpdateListeners(UnitItem unitItem) {
		for (UnitUpdateListener listener : unitUpdateListeners) {
			listener.onUnitUpdate(unitItem);
		}
	}
	
	protected synchronized void notifyUnitPassListeners(UnitItem unitItem) {
		for (UnitUpdateListener listener : unitUpdateListeners) {
			listener.onUnitPass(unitItem);
		}
	}

}
