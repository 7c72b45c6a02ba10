/*
 * Declares an empty class with no fields or methods.
 */
package com.ef.efekta.nativeactivities.parsemodel;

public class References {
}
