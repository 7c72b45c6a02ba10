/*
 * Enrollment node kinds from COURSE through ACTIVITY, with UNKNOWN first at ordinal 0.
 */
package com.ef.efekta.model;

public enum EnrollNodeType {
   UNKNOWN,
   COURSE,
   LEVEL,
   UNIT,
   LESSON,
   STEP,
   ACTIVITY
}
