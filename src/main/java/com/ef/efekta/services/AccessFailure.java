/*
 * Exposes one shared instance, SHARED, of an otherwise empty class.
 */
package com.ef.efekta.services;

public class AccessFailure {
    public static final AccessFailure SHARED = new AccessFailure();
}
