package com.ef.efekta.model;

/**
 * Typed reference that LevelResolver fills with a LevelName.
 */
public class LevelNameRef extends Ref<LevelName> {
	private static final long serialVersionUID = 8504497048919901688L;
}
