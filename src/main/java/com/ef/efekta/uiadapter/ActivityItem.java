/*
 * An Item subtype for an activity that passes id, title and subtitle straight to Item.
 */
package com.ef.efekta.uiadapter;

public class ActivityItem extends Item {

	public ActivityItem(String id, String title, String subtitle) {
		super(id, title, subtitle);
	}
	
}
