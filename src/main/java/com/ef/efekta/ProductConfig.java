/*
 * Holds the product flavor name as a compile-time constant.
 */
package com.ef.efekta;

public class ProductConfig {
    public static final String PRODUCT_FLAVOR_NAME = "englishtown";
}
