package com.google.android.apps.androidify;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.google.android.Util;

import java.util.ArrayList;

/**
 * An Android Gallery-like custom view.
 */
public class DroidGallery extends FrameLayout implements GestureDetector.OnGestureListener {
    /**
     * Duration in milliseconds of one slide, used both for view animations and for the scroll
     * offset easing.
     */
    private static final long SLIDE_DURATION = 350;
    private float offsetX = 0;
    private float targetOffset = 0;
    private long targetTime;
    private int width;
    private Androidify app;
    private Picture head;
    private Picture body;
    private Picture antenna;
    private Picture arm;
    private Picture legs;
    private Picture feet;
    private ArrayList<DroidConfig> configs;
    /**
     * Three recycled views: index 1 is the centered droid, 0 sits one width left and 2 one width
     * right.
     */
    private GalleryDroidView[] views;
    private int current = 0;
    private GestureDetector gestureDetector;
    private Picture headIcons;
    private boolean touchProcessed;

    /**
     * Requires at least one config, since the first droid is drawn unconditionally from
     * configs.get(0).
     */
    public DroidGallery(Androidify app, ArrayList<DroidConfig> configs) {
        super(app);
        this.app = app;
        this.configs = configs;

        views = new GalleryDroidView[3];

        body = app.getSVGForResource(R.raw.android_body).picture;
        head = app.getSVGForResource(R.raw.android_head).picture;
        antenna = app.getSVGForResource(R.raw.android_antenna).picture;
        arm = app.getSVGForResource(R.raw.android_arm).picture;
        legs = app.getSVGForResource(R.raw.android_legs).picture;
        feet = app.getSVGForResource(R.raw.android_feet).picture;
        for (int i = 0; i < 3; i++) {
            views[i] = new GalleryDroidView(app, body, head, arm,
                    legs, feet, antenna, -1, 20);
            addView(views[i]);
        }

        // Draw first droid
        app.applyConfigToArbitraryDroidView(views[1], configs.get(0));
        views[1].setVisibility(VISIBLE);

        // Draw second droid
        if (configs.size() > 1) {
            app.applyConfigToArbitraryDroidView(views[2], configs.get(1));
        }

        // Long presses are not needed by the gallery
        gestureDetector = new GestureDetector(this);
        gestureDetector.setIsLongpressEnabled(false);
        // onDraw places the droids and runs the slide
        setWillNotDraw(false);
    }

    /**
     * Slides a view across one full width. Moving out goes from 0 to minus or plus the width and
     * hides the view at the end; moving in starts off screen on the opposite side, ends at 0 and
     * then starts a random animation.
     */
    private void animate(final GalleryDroidView view, boolean left,
            final boolean out) {

        float startX = out ? 0 :
            left ? getWidth() : -getWidth();
        float stopX = out ? left ? -getWidth() : getWidth() : 0;

        TranslateAnimation anim = new TranslateAnimation(startX, stopX, 0, 0);
        anim.setDuration(SLIDE_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                if (out) {
                    view.setVisibility(GONE);
                } else {
                    view.addRandomAnimation(true);
                }
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }

        });

        view.startAnimation(anim);
    }

    /**
     * Starts a slide only if there is a neighbour in that direction: the neighbour becomes the
     * centred droid, from where the drag left it, and the view it passed takes the droid after it,
     * if there is one. At either end the droids slide back instead.
     */
    private void shift(boolean left) {
        if ((!left && current > 0)
                || (left && current < configs.size() - 1)) {

            if (left) {
                targetOffset = -width; 
            } else {
                targetOffset = width;
            }

            // Set up target and target time for scrolling: the share of the width still to go
            targetTime = System.currentTimeMillis() + (long) (SLIDE_DURATION *
                    ((targetOffset - offsetX) / targetOffset));

            current += left ? 1 : -1;
            GalleryDroidView passed = views[left ? 0 : 2];
            views[left ? 0 : 2] = views[1];
            views[1] = views[left ? 2 : 0];
            views[left ? 2 : 0] = passed;
            int next = current + (left ? 1 : -1);
            boolean filled = next >= 0 && next < configs.size();
            if (filled) {
                app.applyConfigToArbitraryDroidView(passed, configs.get(next));
            }
            passed.setVisibility(filled ? VISIBLE : INVISIBLE);
            offsetX -= targetOffset;
            invalidate();
        } else {
            slideBack();
        }
    }

    /**
     * Slides the droids from where a drag left them back to their places.
     */
    private void slideBack() {
        targetOffset = -offsetX;
        targetTime = System.currentTimeMillis() + SLIDE_DURATION;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This seems to be reset, therefore need to reset it to a sane value
        if (getWidth() != width) {
            width = getWidth();
            for (int i = 0; i < 3; i++) {
                // With width 480 the offsets are -480, 0 and 480, relative to the current item.
                views[i].setOffsetX(width * (i - 1));
            }
        }

        // Keeps redrawing until updateAnimation ends the slide, so each frame advances it.
        if (targetTime != 0) {
            updateAnimation();
            invalidate();
        }

        super.onDraw(canvas);
    }

    private void updateAnimation() {
        long now = System.currentTimeMillis();
        if (now < targetTime) {
            // Offset shrinks linearly toward 0 as now approaches targetTime, from the side
            // opposite targetOffset: half the duration left gives half of -targetOffset.
            offsetX = -targetOffset * (targetTime - now) / SLIDE_DURATION;
        } else {
            offsetX = 0;
            targetTime = 0;
        }

        positionViews();
    }

    private void positionViews() {
        for (int i = 0; i < 3; i++) {
            // Places view i at offsetX plus (i - 1) widths, keeping views[1] centered around the
            // drag offset.
            views[i].setOffsetX(offsetX + getWidth() * (i - 1));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Util.debug("Gallery touched!");

        gestureDetector.onTouchEvent(event);

        // Check if we were scrolled far away so it makes sense to finish the
        // scroll to an item; a shorter drag slides back
        if (event.getAction() == MotionEvent.ACTION_UP
                && !touchProcessed
                && Math.abs(offsetX) > width / 3) {

            shift(offsetX < 0);
        } else if (event.getAction() == MotionEvent.ACTION_UP && !touchProcessed) {
            slideBack();
        }

        return true;
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Captures every touch so that child droid views never consume the gestures.
        return true;
    }

    // GestureDetector.OnGestureListener implementation methods

    public boolean onDown(MotionEvent e) {
        touchProcessed = false;
        // Returns false, yet the detector still delivers scroll and fling events after this down.
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e, float distanceX,
            float distanceY) {
        // Offset is the total distance from the first touch, not the incremental distance, so
        // repeated events do not accumulate.
        offsetX = e.getX() - e1.getX();
        positionViews();
        invalidate();

        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e,
            float vX, float vY) {
        Util.debug("GALLERY FLING!");

        boolean processed = false;

        // Only mostly horizontal flings page; a negative velocity is a leftward fling and moves to
        // the next item.
        if (Math.abs(vX) > Math.abs(vY)) {
            shift(vX < 0);
            processed = true;
            touchProcessed = true;
        }

        return processed;
    }

}
