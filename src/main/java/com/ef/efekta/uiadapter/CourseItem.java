/*
 * An Item subtype for a course that passes id, title and subtitle straight to Item.
 */
package com.ef.efekta.uiadapter;

public class CourseItem extends Item {
	
	public CourseItem(String id, String title, String subtitle) {
		super(id, title, subtitle);
	}
}
