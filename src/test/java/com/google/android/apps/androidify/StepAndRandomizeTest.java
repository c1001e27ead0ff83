package com.google.android.apps.androidify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Jobs 7 and 8: step items with a tap and the back button; randomize and undo; the bar's shrink.
 */
public class StepAndRandomizeTest extends Harness {
    private DroidConfig droid() {
        return ReflectionHelpers.getField(app, "config");
    }

    @Test
    public void tapStepsForwardAndBackButtonStepsBack() {
        touchDroid(MotionEvent.ACTION_DOWN, 320, 290);
        touchDroid(MotionEvent.ACTION_UP, 320, 290);
        settle();
        assertEquals(1, app.getShirtIndex());
        assertEquals(0xFF3949AB, droidColorAt(320, 200));
        assertEquals(View.VISIBLE, chooser.getBackButton().getVisibility());

        chooser.getBackButton().performClick();
        assertEquals(0, app.getShirtIndex());
        assertEquals(Constants.SKIN_COLORS[0], droidColorAt(320, 200));
    }

    @Test
    public void stepsWrapAroundAtBothEnds() {
        int last = app.getShirtAssets().size() - 1;
        app.incrementBody(false);
        assertEquals(last, app.getShirtIndex());
        app.incrementBody(true);
        assertEquals(0, app.getShirtIndex());
    }

    @Test
    public void randomizeThenBackUndoes() {
        openAt(1);
        pickRow(1);
        DroidConfig before;
        do {
            before = droid().copy();
            pressBar(0);
            assertFalse(chooser.isOpen());
            assertEquals(View.VISIBLE, chooser.getBackButton().getVisibility());
        } while (Arrays.equals(before.items, droid().items)
                && Arrays.equals(before.colors, droid().colors));

        chooser.getBackButton().performClick();
        assertArrayEquals(before.items, droid().items);
        assertArrayEquals(before.colors, droid().colors);
        assertEquals(Constants.HAIR_COLORS[0], droidColorAt(320, 60));
    }

    @Test
    public void barShrinksBesideTheOpenListAndGrowsBack() {
        ButtonBar bar = app.findViewById(10900);
        click(Chooser.CHOOSER_HANDLE_ID);
        assertEquals(ButtonBar.ShrinkMode.RIGHT, ReflectionHelpers.getField(bar, "shrinkMode"));
        // The last button still takes a tap at the bar's right edge.
        assertEquals(3, (int) (4 * bar.transform(bar.getWidth() - 1, 0) / bar.getWidth()));
        click(Chooser.CHOOSER_HANDLE_ID);
        assertEquals(ButtonBar.ShrinkMode.NO, ReflectionHelpers.getField(bar, "shrinkMode"));
    }
}
