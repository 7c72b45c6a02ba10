/*
 * TextView that applies a FontManager typeface like the other widgets and shrinks its text to fit
 * its box. It keeps the requested size in originalTextSize. Text or size changes set dirty, and
 * the next onLayout calls resizeText. resizeText measures off screen with a scratch paint and
 * steps the size down one pixel at a time until the text fits or minTextSize is reached. If the
 * text still overflows at the minimum, it is cut at the last line that fits and ends with "...".
 */
package com.ef.efekta.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ef.efekta.englishtown.R;
import com.ef.efekta.util.EFLogger;
import com.ef.efekta.util.FontManager;

public class EFStyledTextView extends TextView {

    public interface OnTextResizeListener {
        public void onTextResize(TextView textView, float oldSize, float newSize);
    }

    /**
     * Default lower bound, compared directly with the pixel sizes that getTextSize returns.
     */
    public static final float MIN_TEXT_SIZE = 12;
    private static final String logTag = EFStyledTextView.class.getName();
    // Attributes
    private OnTextResizeListener resizeListener;
    /**
     * Set by text or size changes so that the next onLayout resizes even when its bounds did not
     * change; resizeText clears it at the end.
     */
    private boolean dirty = false;
    /**
     * Upper cap on the fitted size when positive; resetTextSize sets it to originalTextSize.
     */
    private float maxTextSize = 0;
    private float minTextSize = MIN_TEXT_SIZE;
    private float lineMultiplier = 1.0f;
    private float lineExtra = 0;
    private boolean addEllipsis = true;
    /**
     * Requested size in pixels; only the constructor and the setTextSize overrides write it, while
     * fitted sizes go through super.setTextSize and leave it alone.
     */
    private float originalTextSize;
    /**
     * The view's own paint, so its text size is the size currently shown; workPaint is a scratch
     * copy used for measuring so the shown paint is never changed.
     */
    private TextPaint textPaint;
    private TextPaint workPaint;

    // -------------------
    // Constructors
    public EFStyledTextView(Context context) {
        this(context, null);
    }

    public EFStyledTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EFStyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // getTextSize returns pixels, which is why later restores pass COMPLEX_UNIT_PX.
        originalTextSize = getTextSize();

        if (!isInEditMode()) {
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.Fonts);

            String fontFace = attributes.getString(R.styleable.Fonts_fontFamily);
            int fontWeight = attributes.getInt(R.styleable.Fonts_android_textStyle, -1);

            attributes.recycle();
            
            setTypeface(FontManager.getInstance().get(fontFace, fontWeight));
        }

        textPaint = getPaint();
        workPaint = new TextPaint(textPaint);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
            final int before, final int after) {
        // New text is fitted again from the full size: the size goes back to the original and the
        // next layout shrinks it.
        dirty = true;
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        if (w != oldw || h != oldh) {
            dirty = true;
        }
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        this.resizeListener = listener;
    }

    public void setText(Character text) {
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineMultiplier = mult;
        lineExtra = add;
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
        invalidate();
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
        invalidate();
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setAddEllipsis(boolean addEllipsis) {
        this.addEllipsis = addEllipsis;
    }

    public boolean getAddEllipsis() {
        return addEllipsis;
    }

    public void resetTextSize() {
        // Zero means no size has been recorded yet, for example a text change before the
        // constructor body ran, so nothing is restored.
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }

    /**
     * Override standard onLayout method to handle the resize when necessary.
     */
    @Override
    protected void onLayout(final boolean changed, final int left,
            final int top, final int right, final int bottom) {
        // The limits exclude compound padding, which covers padding plus any compound drawables.
        if (changed || dirty) {
            resizeText((right - left) - getCompoundPaddingLeft()
                    - getCompoundPaddingRight(), bottom - top
                    - getCompoundPaddingBottom() - getCompoundPaddingTop());
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    public void resizeText() {
        // Uses plain padding and the current size, for calls made outside onLayout.
        int heightLimit = getHeight() - getPaddingBottom() - getPaddingTop();
        int widthLimit = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(widthLimit, heightLimit);
    }

    public void resizeText(int widthLimit, int heightLimit) {

        // On the early return below, dirty stays set, so a later layout tries again once the view
        // has text and dimensions.
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no
        // text
        if (text == null || text.length() == 0 || heightLimit <= 0
                || widthLimit <= 0 || originalTextSize == 0) {
            return;
        }

        // Get the text view's paint object
        float oldTextSize = textPaint.getTextSize();
        // Example: an original of 30px with maxTextSize 24 starts at 24; with maxTextSize 0 it
        // starts at 30.
        float targetTextSize = (maxTextSize > 0) ? Math.min(originalTextSize,
                maxTextSize) : originalTextSize;

        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        int textHeight;
        do {
            textHeight = measureHeight(text, textPaint, widthLimit,
                    targetTextSize);

            // Example with a start of 20 and a minimum of 12: it tries 20, 19, 18 and so on. If
            // nothing fits it ends at exactly 12, because Math.max clamps the last step, which
            // lets the ellipsis check below use ==. A start already at or below the minimum is
            // measured once and kept.
            if ((textHeight <= heightLimit) || (targetTextSize <= minTextSize)) {
                break;
            }

            targetTextSize = Math
                    .max(targetTextSize - 1.0f, minTextSize);

        } while (true);

        if (!isInEditMode() && targetTextSize < originalTextSize) {
            EFLogger.d(logTag, "Resize text: " + text + " from Size: "
                    + originalTextSize + "to Size: " + targetTextSize);
        }

        // If we had reached our minimum text size and still don't fit, append
        // ellipsis
        if (addEllipsis && targetTextSize == minTextSize
                && textHeight > heightLimit) {

            TextPaint workingPaint = workPaint;
            workingPaint.set(textPaint);
            workingPaint.setTextSize(targetTextSize);

            StaticLayout staticLayout = new StaticLayout(text, workingPaint,
                    widthLimit, Layout.Alignment.ALIGN_NORMAL, lineMultiplier,
                    lineExtra, false);

            if (staticLayout.getLineCount() > 0) {
                // getLineForVertical(heightLimit) is the line at the bottom edge, which does not
                // fully fit, so the line above it is the last one kept. A negative result means
                // not even the first line fits, and the text is cleared.
                int lastLine = staticLayout.getLineForVertical(heightLimit) - 1;

                if (lastLine < 0) {
                    setText("");
                } else {
                    int start = staticLayout.getLineStart(lastLine);
                    int end = staticLayout.getLineEnd(lastLine);
                    float lineWidth = staticLayout.getLineWidth(lastLine);
                    float ellipseWidth = workingPaint.measureText("...");

                    // Drops one character from the line end until line plus "..." fits the width,
                    // or no character of the line is left.
                    while (end > start && widthLimit < lineWidth + ellipseWidth) {
                        lineWidth = workingPaint
                                .measureText(text.subSequence(start, --end)
                                        .toString());
                    }

                    setText(text.subSequence(0, end) + "...");
                }
            }
        }

        // Applied after any setText above, because onTextChanged resets the size to the original;
        // super is used so that originalTextSize keeps the requested size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        // Reapplies the stored spacing through the override, which stores the same values again.
        setLineSpacing(lineExtra, lineMultiplier);

        // Notify the listener if registered
        if (resizeListener != null) {
            // oldTextSize is the size shown before this call, read from the view's own paint.
            resizeListener.onTextResize(this, oldTextSize, targetTextSize);
        }

        // Reset force resize flag
        dirty = false;
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measure
    private int measureHeight(CharSequence source, TextPaint paint, int width,
            float textSize) {

        // Copies every setting from the given paint, so the size set next is the only difference.
        workPaint.reset();
        workPaint.set(paint);

        // The measured text is trimmed first, so leading or trailing whitespace adds no height.
        workPaint.setTextSize(textSize);

        // Draw using a static layout
        StaticLayout staticLayout = new StaticLayout(source.toString().trim(),
                workPaint, width, Layout.Alignment.ALIGN_NORMAL, lineMultiplier,
                lineExtra, true);

        return staticLayout.getHeight();
    }

}
