/*
 * Binds the generic Ref type to Step under its own concrete class.
 */
package com.ef.efekta.model;

public class StepRef extends Ref<Step> {

	private static final long serialVersionUID = -3161308131401000434L;
}
