package com.google.android.apps.androidify;

import android.graphics.Picture;

/**
 * Defines a part of an Android. A part is a body element like the head, but
 * it is composed of components like eyes. The part itself can be moved around
 * on the Android.
 */
public class Part {
    public Picture picture;
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;

    /**
     * Starts at zero offset and unit scale, so the part is drawn unchanged until moved or scaled.
     */
    public Part(Picture picture) {
        this.picture = picture;
        this.scaleX = 1;
        this.scaleY = 1;
    }
}
