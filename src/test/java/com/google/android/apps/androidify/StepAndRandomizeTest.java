/*
 * Checks how the editor steps between items and undoes changes, using the activity from Harness. A
 * tap on the droid's body steps the shirt forward and shows the chooser's back button, which steps
 * it back; incrementBody wraps at both ends. Randomize, pressed on the bar, keeps the earlier
 * config so the back button can restore it. The ButtonBar tests build a bar directly to check a
 * refused selection, and use the app's bar to check its shrink beside the open list, where
 * transform maps taps back to buttons.
 */
package com.google.android.apps.androidify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Picture;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Step items with a tap and the back button; randomize and undo; the bar's shrink.
 */
public class StepAndRandomizeTest extends Harness {
    private DroidConfig droid() {
        // Read fresh on each call so assertions see the config as it is at that moment.
        return ReflectionHelpers.getField(app, "config");
    }

    @Test
    public void tapStepsForwardAndBackButtonStepsBack() {
        // A down and up at the same body point counts as a tap, not a drag, and steps the shirt
        // forward.
        touchDroid(MotionEvent.ACTION_DOWN, 320, 290);
        touchDroid(MotionEvent.ACTION_UP, 320, 290);
        settle();
        assertEquals(1, app.getShirtIndex());
        assertEquals(0xFF3949AB, droidColorAt(320, 200));
        assertEquals(View.VISIBLE, chooser.getBackButton().getVisibility());

        chooser.getBackButton().performClick();
        // The step back takes effect at once, without settle().
        assertEquals(0, app.getShirtIndex());
        assertEquals(Constants.SKIN_COLORS[0], droidColorAt(320, 200));
    }

    @Test
    public void stepsWrapAroundAtBothEnds() {
        int last = app.getShirtAssets().size() - 1;
        app.incrementBody(false);
        // Stepping back from 0 wraps to the last shirt, and stepping forward from there wraps to
        // 0.
        assertEquals(last, app.getShirtIndex());
        app.incrementBody(true);
        assertEquals(0, app.getShirtIndex());
    }

    @Test
    public void randomizeThenBackUndoes() {
        openAt(1);
        // Row 1 on the hair entry is bob, so the hair colour check after undo has hair to sample.
        pickRow(1);
        DroidConfig before;
        // Randomize may give the same items and colours again, so it is pressed until something
        // changes; before then holds the config just ahead of that press.
        do {
            before = droid().copy();
            pressBar(0);
            assertFalse(chooser.isOpen());
            assertEquals(View.VISIBLE, chooser.getBackButton().getVisibility());
        } while (Arrays.equals(before.items, droid().items)
                && Arrays.equals(before.colors, droid().colors));

        // One back press undoes only the last randomize, back to the copy taken before it.
        chooser.getBackButton().performClick();
        assertArrayEquals(before.items, droid().items);
        assertArrayEquals(before.colors, droid().colors);
        assertEquals(Constants.HAIR_COLORS[0], droidColorAt(320, 60));
    }

    @Test
    public void declinedButtonLeavesTheSelectionAsItWas() {
        // The listener refuses id 7, so selecting that button must leave the previous selection in
        // place.
        ButtonBar bar = new ButtonBar(app, 50, new ButtonBar.ButtonBarListener() {
            public boolean buttonSelected(int id) {
                return id != 7;
            }

            public void buttonLongPressed(int id) {
            }
        });
        Picture[] on = { new Picture(), new Picture(), new Picture() };
        for (int i = 0; i < 3; i++) {
            // Buttons get ids 6, 7 and 8 at indices 0, 1 and 2.
            bar.addButton(on[i], new Picture(), 6 + i);
        }
        // buttonPressed returns whether the listener accepted: index 2 (id 8) is accepted and
        // index 1 (id 7) refused.
        assertTrue(bar.buttonPressed(2, true));
        assertFalse(bar.buttonPressed(1, true));
        assertEquals(2, (int) ReflectionHelpers.getField(bar, "selected"));
        ArrayList<PictureIcon> icons = ReflectionHelpers.getField(bar, "buttons");
        // The refused button keeps its off picture, while the selected one shows its on picture.
        assertNotSame(on[1], icons.get(1).getPicture());
        assertSame(on[2], icons.get(2).getPicture());
    }

    @Test
    public void barShrinksBesideTheOpenListAndGrowsBack() {
        // The bar is found by the same id that Harness.pressBar uses.
        ButtonBar bar = app.findViewById(10900);
        click(Chooser.CHOOSER_HANDLE_ID);
        assertEquals(ButtonBar.ShrinkMode.RIGHT, ReflectionHelpers.getField(bar, "shrinkMode"));
        // The last button still takes a tap at the bar's right edge.
        assertEquals(3, (int) (4 * bar.transform(bar.getWidth() - 1, 0) / bar.getWidth()));
        // A tap beside the shrunk bar, on the left, hits no button, however often.
        for (int i = 0; i < 2; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
        }
        // Selection stays at 0 and no randomize snapshot exists, so the taps beside the bar did
        // nothing.
        assertEquals(0, (int) ReflectionHelpers.getField(bar, "selected"));
        assertNull(ReflectionHelpers.getField(app, "beforeRandomize"));
        click(Chooser.CHOOSER_HANDLE_ID);
        // Closing the list lets the bar grow back to its full width.
        assertEquals(ButtonBar.ShrinkMode.NO, ReflectionHelpers.getField(bar, "shrinkMode"));
    }
}
