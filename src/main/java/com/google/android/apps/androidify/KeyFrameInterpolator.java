package com.google.android.apps.androidify;

import android.view.animation.Interpolator;

/**
 * Runs through key frame values spaced evenly over 0..1, straight from one to the next.
 */
public class KeyFrameInterpolator implements Interpolator {
    private final float[] values;

    public KeyFrameInterpolator(float... values) {
        this.values = values;
    }

    /**
     * For values (1, 2, 0), 0.25 gives 1.5 and 0.75 gives 1. Input outside 0..1 is clamped.
     */
    public float getInterpolation(float input) {
        float position = Math.max(0, Math.min(1, input)) * (values.length - 1);
        int i = Math.min((int) position, values.length - 2);
        return values[i] + (values[i + 1] - values[i]) * (position - i);
    }
}
