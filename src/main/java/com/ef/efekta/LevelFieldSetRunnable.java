/*
 * When run, writes the stored value into a reflected field of the fragment's viewPager; if the
 * field is inaccessible or the value mismatched, nothing is set.
 */
package com.ef.efekta;

import java.lang.reflect.Field;

final class LevelFieldSetRunnable implements Runnable
{
	private LevelFragment fragment;
	private Field field;
	private Object value;
	
	LevelFieldSetRunnable(LevelFragment fragment, Field field, Object value) 
	{
		this.fragment = fragment;
		this.field = field;
		this.value = value;
	}
	
	@Override
	public void run() 
	{
		try 
		{
			field.set(fragment.viewPager, value);
		} 
		catch (IllegalArgumentException | IllegalAccessException e) 
		{
		}
	}
}
