/*
 * Typed reference that SchoolContextResolver fills with an Enrollment.
 */
package com.ef.efekta.model;

public class EnrollmentRef extends Ref<Enrollment> {
	private static final long serialVersionUID = 5654345624899451902L;
}
