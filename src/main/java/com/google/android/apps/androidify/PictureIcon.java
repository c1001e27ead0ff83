/*
 * Holds an off picture, an on picture and an id; getPicture returns the on picture while selected
 * is true, which is false until setSelected is called, and the off picture otherwise.
 */
package com.google.android.apps.androidify;

import android.graphics.Picture;

/**
 * A button picture with an off and an on state.
 */
public class PictureIcon {
    private final Picture off;
    private final Picture on;
    private final int id;
    private boolean selected;

    public PictureIcon(Picture off, Picture on, int id) {
        this.off = off;
        this.on = on;
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public Picture getPicture() {
        return selected ? on : off;
    }
}
