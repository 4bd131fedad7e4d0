/*
 * A font text view whose text is painted with a vertical gradient instead of a flat colour. Two
 * gradients are built once per constructor. Touch events switch between them through a small state
 * value, adding a black glow while the view is pressed.
 */
package com.telvorix.ginrummyandroid.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Font text view drawn with a gradient that changes while it is pressed.
 *
 */
public class GradientFontTextView extends FontTextView {

    /**
     * 0 means idle and 1 means pressed; it starts at 0 to match the idle shader set when the
     * gradients are created.
     */
    private int shaderState;
    private LinearGradient idleGradient;
    private LinearGradient pressedGradient;

    public GradientFontTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        createGradients();
    }


    /**
     * Each gradient runs from the top to the text size at construction, with stops at 0, 0.5 and
     * 1, so the upper half is one flat colour and the lower half blends into the third.
     */
    private void createGradients() {
        idleGradient = new LinearGradient(0, 0, 0, getPaint().getTextSize(),
                new int[]{Color.parseColor("#fce7c3"),
                        Color.parseColor("#fce7c3"),
                        Color.parseColor("#e2bc7d")},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        pressedGradient = new LinearGradient(0, 0, 0, getPaint().getTextSize(),
                new int[]{Color.parseColor("#ffbd4b"),
                        Color.parseColor("#ffbd4b"),
                        Color.parseColor("#fbd74f")},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        getPaint().setShader(idleGradient);
    }

    /**
     * Any state other than 1 restores the idle gradient and removes the glow.
     */
    private void setShader(int shaderState) {
        if (shaderState == 1) {
            getPaint().setShader(pressedGradient);
            getPaint().setShadowLayer(15.0f, 0.0f, 0.0f, Color.BLACK);
        } else {
            getPaint().setShader(idleGradient);
            getPaint().clearShadowLayer();
        }
    }

    /**
     * The paint is only changed when the state actually changes, so repeated move or up events do
     * nothing.
     */
    private void setState(int state) {
        if (shaderState != state) {
            shaderState = state;
            setShader(shaderState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down shows the pressed look, a move while held keeps it, and every other action returns
        // to idle.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setState(1);
        } else if (event.getAction() != MotionEvent.ACTION_MOVE) {
            setState(0);
        }
        // The event is still passed to the parent, so normal click handling runs whatever the
        // state.
        return super.onTouchEvent(event);
    }

    public GradientFontTextView(Context context, AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        createGradients();
    }

    public GradientFontTextView(Context context) {
        super(context);
        createGradients();
    }
}
