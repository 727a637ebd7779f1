/*
 * Shakes a view sideways: one translate animation swings it from -offset to +offset in 70 ms and,
 * in reverse mode, plays back and forth repeatCount more times, so a count of 3 gives four 70 ms
 * sweeps.
 */
package com.mirobex.flashcardcommon;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A short left-right shake of a view, e.g. after a wrong answer.
 */
public class Shaker {

    private static final long DURATION = 70;

    private final View view;
    private final int offset;
    private final int repeatCount;

    public Shaker(View view, int offset, int repeatCount) {
        this.view = view;
        this.offset = offset;
        this.repeatCount = repeatCount;
    }

    public void shake() {
        TranslateAnimation anim = new TranslateAnimation(-offset, offset, 0, 0);
        anim.setDuration(DURATION);
        anim.setRepeatMode(Animation.REVERSE);
        // Each repeat reverses direction, so an odd count ends the run on the sweep back toward
        // -offset.
        anim.setRepeatCount(repeatCount);
        view.startAnimation(anim);
    }
}
