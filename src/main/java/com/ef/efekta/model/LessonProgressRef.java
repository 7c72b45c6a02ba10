/*
 * Typed reference whose resolved target is a LessonProgress.
 */
package com.ef.efekta.model;

import com.ef.efekta.model.scoring.LessonProgress;

public class LessonProgressRef extends Ref<LessonProgress> {
	private static final long serialVersionUID = 1946989954138067438L;
}
