/*
 * Draws a scroll-position thumb as a rounded rectangle. Callers pass the first visible item, a
 * fractional offset and the item counts to update, which stores them and invalidates. onDraw then
 * maps that position onto the view height, less a bottom margin. The thumb height is set the first
 * time update sees a non-empty list and is kept until reset.
 */
package com.google.android.apps.androidify;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ChooserListScrollBarView extends View {
    private Paint colorPaint;
    private int first;
    private int total;
    private float offsetTop;
    private float barHeight = 0;
    private RectF r = new RectF();
    private int color;
    private int bgColor;
    private float bottomMargin;

    public ChooserListScrollBarView(Context context, int color, int bgColor, float bottomMargin)
    {
        super(context);
        this.color = color;
        this.bgColor = bgColor;
        this.bottomMargin = bottomMargin;
        initPaint();
    }

    public ChooserListScrollBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaint();
    }

    @SuppressWarnings("deprecation")
    private void initPaint()
    {
        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setColor(color);
    }
    
    public void reset()
    {
        // Zero makes the next update with items recompute the thumb height from the current view
        // height.
        barHeight = 0;
    }

    public void update(float offsetTop, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        first = firstVisibleItem;
        this.offsetTop = offsetTop;
        if (barHeight <= 0 && totalItemCount > 0)
        {
            // Thumb height is the visible share of the list times view height, e.g. 5 of 20 items
            // in a 400px view gives 100; it stays until reset clears it. An empty list leaves it
            // to be computed once there are items.
            barHeight = ((float) visibleItemCount / totalItemCount) * getHeight();
        }
        this.total = totalItemCount;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();

        r.left = 1;
        r.right = getWidth();
        // The top is the scrolled-past share of the list, scaled to the height above bottomMargin;
        // e.g. first 5, offset 0.5, total 20, height 400, margin 20 gives 5.5 / 20 * 380 = 104.5.
        r.top = ((first + offsetTop) / total * (getHeight() - bottomMargin));
        r.bottom = r.top + barHeight;
        // Both corner radii are two thirds of the width, so a narrow bar gets fully rounded ends.
        canvas.drawRoundRect(r, getWidth() * .66f, getWidth() * .66f, colorPaint);
        canvas.restore();
    }

    public void setColor(int color)
    {
        this.color = color;
        colorPaint.setColor(color);
        invalidate();
    }
}
