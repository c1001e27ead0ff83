/*
 * Drives the editor through its views and checks the results both as state and as pixels. Each
 * test opens the chooser at a slider entry, picks list rows, then reads droid colours at points of
 * the drawing space. The head point (320, 60) shows skin unless hair covers it, and the body point
 * (320, 290) shows the skin colour. Both checks rely on the starting droid having the first entry
 * of each colour table.
 */
package com.google.android.apps.androidify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start, open and close the chooser, switch part, pick an item, a colour, accessories.
 */
public class EditorTest extends Harness {
    /**
     * The first entries of the colour tables, which the first test shows the starting droid wears.
     */
    private static final int SKIN = Constants.SKIN_COLORS[0];
    private static final int HAIR = Constants.HAIR_COLORS[0];

    @Test
    public void startShowsThePlainDroidWithTheBottomRow() {
        // Skin at both points means nothing worn covers the body or head at start.
        assertEquals(SKIN, droidColorAt(320, 290));
        assertEquals(SKIN, droidColorAt(320, 60));
        assertEquals(View.VISIBLE, app.findViewById(Chooser.CHOOSER_HANDLE_ID).getVisibility());
        assertEquals(View.VISIBLE, app.findViewById(Chooser.CHOOSER_MENU_MAIN_LAYOUT_ID).getVisibility());
        assertEquals(View.GONE, chooser.getBackButton().getVisibility());
        assertFalse(chooser.isOpen());
    }

    @Test
    public void handleOpensAndBackKeyOrDroidTapCloses() {
        click(Chooser.CHOOSER_HANDLE_ID);
        assertTrue(chooser.isOpen());
        assertEquals(View.INVISIBLE, app.findViewById(Chooser.CHOOSER_HANDLE_ID).getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());

        // settle() runs after the key so that the closing has finished before the state is
        // checked.
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(chooser.isOpen());
        assertEquals(View.VISIBLE, app.findViewById(Chooser.CHOOSER_HANDLE_ID).getVisibility());

        click(Chooser.CHOOSER_HANDLE_ID);
        // Tapping the droid also closes the chooser and leaves the shirt index at 0.
        app.droidTapped();
        settle();
        assertFalse(chooser.isOpen());
        assertEquals(0, app.getShirtIndex());
    }

    @Test
    public void sliderSwitchesTheListToThatPart() {
        // Slider entry 1 lists hair items, 2 lists hair colours and 8 lists accessories.
        openAt(1);
        ChooserListAdapter adapter = (ChooserListAdapter) list().getAdapter();
        assertEquals(Chooser.CHOOSABLE_HAIR, chooser.getActiveItemPart());
        assertEquals(app.getHairAssets().size(), adapter.getCount());
        // Row 0 is marked chosen at start; the pick test shows row 0 is no hair.
        assertTrue(adapter.isThisChosen(0));

        openAt(2);
        assertTrue(chooser.isChoosingColor());
        assertEquals(Chooser.COLORABLE_HAIR, chooser.getActiveColorPart());
        assertEquals(Constants.HAIR_COLORS.length, list().getAdapter().getCount());

        openAt(8);
        assertTrue(chooser.isChoosingAccessories());
        assertEquals(app.getAccessoryAssets().size(), list().getAdapter().getCount());
    }

    /** Draws the chosen row's view where its list has saved the canvas once. */
    private int saveCountAfterDrawingChosenRow() {
        View row = list().getChildAt(0).findViewById(ChooserListAdapter.CHOOSER_ITEM_VIEW_ID);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // This save brings the count from 1 to 2, so a count of 2 after drawing means the row
        // restored every save it made.
        canvas.save();
        row.draw(canvas);
        return canvas.getSaveCount();
    }

    @Test
    public void listRowsDrawBalancedAndFitTheirKind() {
        openAt(0);
        // Checked for a colour row (entry 0) and an item row (entry 1).
        assertEquals(2, saveCountAfterDrawingChosenRow());
        openAt(1);
        assertEquals(2, saveCountAfterDrawingChosenRow());

        // A row made for a body accessory is not reused for a head one.
        openAt(8);
        ChooserListAdapter adapter = (ChooserListAdapter) list().getAdapter();
        View bowtie = adapter.getView(0, null, list());
        // Row 1 is given row 0's view to reuse but must build a new one.
        assertNotSame(bowtie, adapter.getView(1, bowtie, list()));

        // The scroll bar's thumb is sized once the list has items.
        ChooserListScrollBarView bar = ReflectionHelpers.getField(chooser, "scrollBarView");
        bar.reset();
        bar.update(0, 0, 0, 0);
        // After the empty update, the update with 1 and 4 must make the thumb a quarter of the
        // bar's height, e.g. 100 for a bar 400 high.
        bar.update(0, 0, 1, 4);
        assertEquals(bar.getHeight() / 4f, (float) ReflectionHelpers.getField(bar, "barHeight"),
                0.01f);
    }

    @Test
    public void pickedItemIsWornAndNoneTakesItOff() {
        openAt(1);
        // Row 1 puts on the first hair, so the head point turns hair colour.
        pickRow(1);
        assertEquals(1, app.getHairIndex());
        assertEquals(HAIR, droidColorAt(320, 60));
        assertTrue(((ChooserListAdapter) list().getAdapter()).isThisChosen(1));

        pickRow(0);
        assertEquals(SKIN, droidColorAt(320, 60));
    }

    @Test
    public void pickedColourRecoloursTheDroid() {
        openAt(0);
        // Row 2 of the skin colour list recolours the body point.
        pickRow(2);
        assertEquals(Constants.SKIN_COLORS[2], droidColorAt(320, 290));

        openAt(1);
        // Hair is put on first, because a hair colour shows only where hair is worn.
        pickRow(1);
        openAt(2);
        pickRow(3);
        assertEquals(Constants.HAIR_COLORS[3], droidColorAt(320, 60));

        // No slider entry shows pants colours; setPantsColor recolours worn pants.
        app.setPantsIndex(1);
        app.setPantsColor(2);
        // (300, 380) is a point on the legs that worn pants cover.
        assertEquals(Constants.PANTS_COLORS[2], droidColorAt(300, 380));
    }

    @Test
    public void accessoriesToggleEachWhereItsTypePutsIt() {
        openAt(8);
        // Rows 0 and 1 turn on one accessory at a body point and one at a head point; picking row
        // 0 again removes only the first.
        pickRow(0);
        pickRow(1);
        assertEquals(0xFFD81B60, droidColorAt(300, 198));
        assertEquals(0xFF263238, droidColorAt(320, 30));
        pickRow(0);
        assertEquals(SKIN, droidColorAt(300, 198));
        assertEquals(0xFF263238, droidColorAt(320, 30));
    }
}
