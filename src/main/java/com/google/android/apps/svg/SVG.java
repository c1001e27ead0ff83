package com.google.android.apps.svg;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * A parsed SVG document: its picture and, where known, the bounds that frame it (null otherwise).
 */
public class SVG {
    public Picture picture;
    public RectF bounds;

    public SVG(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }
}
