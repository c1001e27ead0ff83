package com.google.android.apps.androidify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * A simple shadow to display left or right of a horizontal menu screen.
 */
public class DropShadowView extends View {
    /**
     * Paint with a horizontal gradient shader, built once in the constructor.
     */
    private Paint paint;
    private float bottomMargin;
    private int width;

    /**
     * Constructs a shadow view. You can define whether the shadow fades
     * out to the left or to the right.
     *
     * @param app context
     * @param width of the view
     * @param isLeft whether the shadow is cast to the left or right side
     * @param bottomMargin a possible margin to leave on the bottom,
     *        to account for a bottom option bar for example
     */
    public DropShadowView(Context app, int width, boolean isLeft,
            float bottomMargin) {
        super(app);
        this.width = width;
        this.bottomMargin = bottomMargin;

        paint = new Paint();
        paint.setAntiAlias(true);
        LinearGradient gradient;

        // Gradient runs from 25% opaque black at x=0 to transparent at width; the right-hand
        // version mirrors this so the dark edge sits at x=width.
        if (isLeft) {
            gradient = new LinearGradient(0, 0, width, 0,
                    new int[] { 0x40000000, 0 }, null, Shader.TileMode.CLAMP);
        } else {
            gradient = new LinearGradient(width, 0, 0, 0,
                    new int[] { 0x40000000, 0 }, null, Shader.TileMode.CLAMP);
        }

        paint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Leaves bottomMargin pixels at the bottom undrawn.
        canvas.drawRect(0, 0, getWidth(), getHeight() - bottomMargin, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is fixed at the constructor value; height takes whatever size the parent offers.
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }
}
