package com.google.android.apps.androidify;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the app as the launcher does, and lets the tests use it as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Harness {
    ActivityController<Androidify> controller;
    Androidify app;
    Chooser chooser;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(Androidify.class).setup();
        app = controller.get();
        chooser = ReflectionHelpers.getField(app, "chooser");
        settle();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /** Lets time pass, drawing the screen so that view animations run to their end. */
    void settle() {
        for (int i = 0; i < 4; i++) {
            View screen = app.getWindow().getDecorView();
            // A frame's drawing time, which view animations run by.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"),
                    "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        }
    }

    void click(int id) {
        app.findViewById(id).performClick();
        settle();
    }

    ListView list() {
        return app.findViewById(Chooser.CHOOSER_LIST_ID);
    }

    void pickRow(int position) {
        list().performItemClick(null, position, 0);
        settle();
    }

    /** Opens the chooser at a slider entry: 0 skin, 1 hair, 2 hair colour, 3 shirt, ... */
    void openAt(int sliderEntry) {
        if (!chooser.isOpen()) {
            click(Chooser.CHOOSER_HANDLE_ID);
        }
        chooser.getGallerySlider().setSelection(sliderEntry);
        settle();
    }

    /**
     * Presses the bar's button at an index (0 randomize, 1 save, 2 gallery, 3 contact) where it
     * is drawn, the bar shrunk or not.
     */
    void pressBar(int index) {
        View bar = app.findViewById(10900);
        float[] point = { bar.getWidth() * (index + 0.5f) / 4, bar.getHeight() / 2f };
        Matrix drawn = new Matrix();
        ((Matrix) ReflectionHelpers.getField(bar, "reverseTransform")).invert(drawn);
        drawn.mapPoints(point);
        bar.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        settle();
    }

    /** Touches the droid at a point of its drawing space. */
    void touchDroid(int action, float x, float y) {
        float[] point = { x, y };
        ((Matrix) ReflectionHelpers.getField(app.getDroidView(), "matrix")).mapPoints(point);
        app.getDroidView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, point[0], point[1], 0));
    }

    /** The colour of the droid at a point of its drawing space. */
    int droidColorAt(float x, float y) {
        DroidView droid = app.getDroidView();
        Bitmap bitmap = Bitmap.createBitmap(droid.getWidth(), droid.getHeight(),
                Bitmap.Config.ARGB_8888);
        droid.draw(new Canvas(bitmap));
        float[] point = { x, y };
        ((Matrix) ReflectionHelpers.getField(droid, "matrix")).mapPoints(point);
        return bitmap.getPixel((int) point[0], (int) point[1]);
    }
}
