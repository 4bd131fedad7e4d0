/*
 * A logo text view that upper-cases its text, puts each word on its own line and paints it with a
 * gradient sized to that number of lines.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Font text view for the logo: upper case, one word per line, drawn with a gradient.
 *
 */
public class LogoGradientFontTextView extends FontTextView {



    public LogoGradientFontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
   }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Example: "gin rummy" becomes "GIN\nRUMMY", which is two lines.
        super.setText(text.toString().toUpperCase().replace(" ", "\n"), type);
        final int lines = getText().toString().split("\n").length;
        // With two lines the gradient spans twice the text size with stops 0.1, 0.5 and 0.9; with
        // three it spans three times the text size with stops 0.1, about 0.33 and 0.8.
        LinearGradient logoGradient = new LinearGradient(0, 0, 0, getPaint().getTextSize() * lines,
                new int[]{Color.parseColor("#ffbc4c"),
                        Color.parseColor("#ffd99a"),
                        Color.parseColor("#ffbc4c")},
                new float[]{0.1f, 1f / lines, lines == 3? 0.8f : 0.9f}, Shader.TileMode.CLAMP);
        // The gradient is rebuilt each time the text is set, so its height follows the current
        // line count.
        getPaint().setShader(logoGradient);
    }

    public LogoGradientFontTextView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
    }

    public LogoGradientFontTextView(Context context) {
        super(context);

    }
}
