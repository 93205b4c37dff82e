/*
 * Panel that shows and hides by translating itself a full width or height past one edge. moveTo
 * derives the translation from the opened flag and the current size, and a close drops visibility
 * only once the layer is off-screen.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the edge of its parent it sticks to, and out again. It starts
 * closed (moved off that edge and hidden).
 */
public class SlidingLayer extends FrameLayout {

    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_RIGHT = -3;
    public static final int STICK_TO_TOP = -4;
    public static final int STICK_TO_BOTTOM = -5;

    private int stickTo = STICK_TO_BOTTOM;
    private boolean opened;

    public SlidingLayer(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    /** The edge the layer slides from: one of the STICK_TO_ values. */
    public void setStickTo(int stickTo) {
        this.stickTo = stickTo;
        // While closed, the layer jumps at once to the hidden spot for the new edge.
        if (!opened) {
            moveTo(false, false);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnim) {
        opened = true;
        // It is made visible before moving, so the slide-in can be seen.
        setVisibility(VISIBLE);
        moveTo(true, smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        opened = false;
        moveTo(false, smoothAnim);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Offsets use the size, which is 0 before layout: a closed bottom layer 400 px tall moves
        // here from translationY 0 to 400.
        moveTo(opened, false);
    }

    private void moveTo(boolean open, boolean smoothAnim) {
        float x = 0;
        float y = 0;
        if (!open) {
            switch (stickTo) {
                case STICK_TO_LEFT: x = -getWidth(); break;
                case STICK_TO_RIGHT: x = getWidth(); break;
                case STICK_TO_TOP: y = -getHeight(); break;
                default: y = getHeight(); break;
            }
        }
        // Cancelling first stops an earlier slide from running against this one.
        animate().cancel();
        if (smoothAnim) {
            animate().translationX(x).translationY(y).withEndAction(this::hideIfClosed).start();
        } else {
            setTranslationX(x);
            setTranslationY(y);
            hideIfClosed();
        }
    }

    private void hideIfClosed() {
        // Reads the flag when called, so a layer reopened during its close animation stays
        // visible.
        if (!opened) {
            setVisibility(View.INVISIBLE);
        }
    }
}
