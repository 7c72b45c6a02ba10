/*
 * Shows messages through one Toast kept in a static field, so a new message replaces the text of
 * the visible toast instead of stacking another. The Toast is built on the first call with that
 * call's context and duration. Later calls only set its text and show it again, so their context
 * and time arguments no longer apply. Overloads without a Context use EfektaApplication's context,
 * and the resource-id overload resolves the string first.
 */
package com.ef.efekta.util;

import android.content.Context;
import android.widget.Toast;

import com.ef.efekta.EfektaApplication;

public class ToastUtil {

	private static Toast cachedToast;

	private static Toast getToast(Context context, String message, int time) {
        if (cachedToast == null) {
        	cachedToast = Toast.makeText(context, message, time);
        }
		return cachedToast;
	}
	
	public static void showToast(Context context, String message, int time) {
		if (cachedToast != null) {
			cachedToast.setText(message);
		}
		else {
			cachedToast = getToast(context, message, time);			
		}
		cachedToast.show();
	}
	
	public static void showToast(String message, int time) {
		Context context = EfektaApplication.getContext();
		if (cachedToast != null) {
			cachedToast.setText(message);
		}
		else {
			cachedToast = getToast(context, message, time);			
		}
		cachedToast.show();
		
	}

	public static void showToast(int resId, int time) {
		Context context = EfektaApplication.getContext();
		String message = context.getString(resId);
		if (cachedToast != null) {
			cachedToast.setText(message);
		}
		else {
			cachedToast = getToast(context, message, Toast.LENGTH_SHORT);			
		}
		cachedToast.show();		
	}
	
	public static void showToast(Context context, String message) {
		if (cachedToast != null) {
			cachedToast.setText(message);
		}
		else {
			cachedToast = getToast(context, message, Toast.LENGTH_SHORT);			
		}
		cachedToast.show();
	}
}
