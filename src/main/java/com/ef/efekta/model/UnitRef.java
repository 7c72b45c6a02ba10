/*
 * Binds the generic Ref type to Unit under its own concrete class.
 */
package com.ef.efekta.model;

public class UnitRef extends Ref<Unit> {

	private static final long serialVersionUID = -2428121593749958493L;
}
