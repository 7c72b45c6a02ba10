/*
 * Binds the generic Ref type to StepProgress under a concrete class name.
 */
package com.ef.efekta.model;

import com.ef.efekta.model.scoring.StepProgress;

public class StepProgressRef extends Ref<StepProgress> {

	private static final long serialVersionUID = 2794228297381271892L;
}
