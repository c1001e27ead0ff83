package com.google.android;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.androidify.KeyFrameInterpolator;

/**
 * Logging and small helpers shared by the app's views.
 */
public class Util {
    private static final String TAG = "DroidAvatar";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    /**
     * Overshoots to 125%, springs back under and settles at the unit scale.
     */
    public static KeyFrameInterpolator getBounceInterpolator() {
        return new KeyFrameInterpolator(1f, 1.25f, 0.9f, 1.05f, 1f);
    }

    public static void disableOverScroll(ListView list) {
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
