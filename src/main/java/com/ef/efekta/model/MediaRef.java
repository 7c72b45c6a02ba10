/*
 * Typed reference that LevelResolver fills with Media.
 */
package com.ef.efekta.model;

public class MediaRef extends Ref<Media> {
    private static final long serialVersionUID = -581499570881939599L;
}
