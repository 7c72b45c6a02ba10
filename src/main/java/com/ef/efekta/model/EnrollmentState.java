/*
 * Bit flags, each a distinct power of two, so states combine with bitwise OR.
 */
package com.ef.efekta.model;

public class EnrollmentState {
	public static final int PRIMARY = 1;
	public static final int CURRENT = 1 << 1;
	public static final int CURRENT_FOR_COURSE_TYPE = 1 << 2;
	public static final int ENROLLABLE = 1 << 3;
}
