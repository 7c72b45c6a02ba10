/*
 * Holds one FontManager, created when this class is first initialized.
 */
package com.ef.efekta.util;

final class FontManagerHolder {
    
	static final FontManager instance = new FontManager();
}
