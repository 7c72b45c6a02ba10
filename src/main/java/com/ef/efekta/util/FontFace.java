/*
 * Pairs a Typeface with an integer style value.
 */
package com.ef.efekta.util;

import android.graphics.Typeface;

final class FontFace {
    
    int style;
    Typeface typeface;
}
