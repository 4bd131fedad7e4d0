/*
 * A text view that loads a custom font from the app's assets in every constructor and applies it
 * to its text.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextView that applies our custom font to all text.
 *
 */
public class FontTextView extends SoftwareTextView {

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // In the layout editor the asset is not loaded, so previews show the default typeface.
        if (isInEditMode())
            return;
        try {
            Typeface typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/GinCustomized.otf");
            setTypeface(typeface);
        } catch (Exception ignored) {

        }
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    public FontTextView(Context context) {
        super(context);
        applyFont(context);
    }
}
