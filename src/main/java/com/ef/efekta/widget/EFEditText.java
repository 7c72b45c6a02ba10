/*
 * EditText that applies a typeface from FontManager, chosen by the custom fontFamily attribute and
 * android:textStyle from the Fonts styleable. Both constructors read the attributes and then set
 * the typeface. In the layout editor preview (isInEditMode) the lookup is skipped and the default
 * typeface stays.
 */
package com.ef.efekta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.util.FontManager;

public class EFEditText extends EditText {

    public EFEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {

            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.Fonts);

            // fontFamily is the face name and textStyle the weight; -1 means no weight was set.
            String fontFace = attributes.getString(R.styleable.Fonts_fontFamily);
            int fontWeight = attributes.getInt(R.styleable.Fonts_android_textStyle, -1);

            // Recycled before FontManager is called; fontFace and fontWeight already hold the
            // values read from it.
            attributes.recycle();
            
            setTypeface(FontManager.getInstance().get(fontFace, fontWeight));
        }
    }

    public EFEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {

            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.Fonts);

            String fontFace = attributes.getString(R.styleable.Fonts_fontFamily);
            int fontWeight = attributes.getInt(R.styleable.Fonts_android_textStyle, -1);

            attributes.recycle();
            
            setTypeface(FontManager.getInstance().get(fontFace, fontWeight));
        }
    }
}
