package com.google.android.apps.androidify;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.view.MotionEvent;

import java.util.Random;

/**
 * A saved droid in a gallery: the droid with its name under it, shifted sideways by the gallery.
 * Touches are left to the gallery; the index, its place there, needs no keeping.
 */
public class GalleryDroidView extends DroidView {
    private static final Random RANDOM = new Random();
    private static final long ANIMATION_DELAY = 300;

    private final float textHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String name = "";
    private float nameX;
    private float nameY;
    private float offsetX;

    public GalleryDroidView(Androidify app, Picture body, Picture head, Picture arm, Picture legs,
            Picture feet, Picture antenna, int index, float textHeight) {
        super(app, body, head, arm, legs, feet, antenna);
        this.textHeight = textHeight;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textHeight);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
        invalidate();
    }

    /**
     * Keeps the bottom textHeight for the name, centred under the droid.
     */
    @Override
    public void computeSizeMetrics(int w, int h) {
        super.computeSizeMetrics(w, (int) (h - textHeight));
        nameX = (w - textPaint.measureText(name)) / 2;
        nameY = h - textHeight * 0.25f;
    }

    /**
     * Bounces a random element, at once or, while the gallery still settles, a little later.
     */
    public void addRandomAnimation(boolean immediately) {
        final BounceType type = BounceType.values()[RANDOM.nextInt(BounceType.values().length)];
        if (immediately) {
            bounceElement(type);
        } else {
            postDelayed(new Runnable() {
                public void run() {
                    bounceElement(type);
                }
            }, ANIMATION_DELAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, 0);
        super.onDraw(canvas);
        canvas.drawText(name, nameX, nameY, textPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
