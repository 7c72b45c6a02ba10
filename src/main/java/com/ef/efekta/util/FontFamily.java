/*
 * Groups a list of name strings with a list of FontFace entries.
 */
package com.ef.efekta.util;

import java.util.List;

class FontFamily {
    
	List<String> names;
    List<FontFace> faces;
    
}
