/*
 * Binds the generic Ref type to UnitProgress under a concrete class name.
 */
package com.ef.efekta.model;

import com.ef.efekta.model.scoring.UnitProgress;

public class UnitProgressRef extends Ref<UnitProgress> {

	private static final long serialVersionUID = -1361454935137059987L;

}
