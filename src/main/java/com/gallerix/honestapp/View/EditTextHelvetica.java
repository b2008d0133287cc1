/*
 * An EditText that takes its typeface from the helvetica.ttf asset when inflated from XML. Both
 * attribute constructors read the first attribute of the EditTextLightBold styleable, pass it to
 * setCustomFontTextView, then recycle the typed array. The code-only constructor keeps the default
 * typeface.
 */
package com.gallerix.honestapp.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.gallerix.honestapp.R;

public class EditTextHelvetica extends EditText {

    private Typeface tf = null;
    private String customFont;

    public EditTextHelvetica(Context context) {
        super(context);
    }

    public EditTextHelvetica(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFontTextView(context, attrs);
    }

    public EditTextHelvetica(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFontTextView(context, attrs);
    }

    /**
     * Returns false and keeps the current typeface when creating the font from assets throws.
     * Returns true once the font has been applied.
     */
    public boolean setCustomFontTextView(Context ctx, String asset) {
        boolean isFont = false;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "helvetica.ttf");
        } catch (Exception e) {
            return isFont;
        }
        setTypeface(tf);
        isFont = true;
        return isFont;
    }

    private void setCustomFontTextView(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.EditTextLightBold);
        customFont = typedArray.getString(0);
        setCustomFontTextView(ctx, customFont);
        typedArray.recycle();

    }
}
