/*
 * Binds the generic Ref type to User under a concrete class name.
 */
package com.ef.efekta.model;

public class UserRef extends Ref<User> {

	private static final long serialVersionUID = -1096811512518698880L;
}
