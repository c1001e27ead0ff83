package com.google.android.apps.androidify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

/**
 * Jobs 1 to 6: start, open and close the chooser, switch part, pick an item, a colour, accessories.
 */
public class EditorTest extends Harness {
    private static final int SKIN = Constants.SKIN_COLORS[0];
    private static final int HAIR = Constants.HAIR_COLORS[0];

    @Test
    public void startShowsThePlainDroidWithTheBottomRow() {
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

        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertFalse(chooser.isOpen());
        assertEquals(View.VISIBLE, app.findViewById(Chooser.CHOOSER_HANDLE_ID).getVisibility());

        click(Chooser.CHOOSER_HANDLE_ID);
        app.droidTapped();
        settle();
        assertFalse(chooser.isOpen());
        assertEquals(0, app.getShirtIndex());
    }

    @Test
    public void sliderSwitchesTheListToThatPart() {
        openAt(1);
        ChooserListAdapter adapter = (ChooserListAdapter) list().getAdapter();
        assertEquals(Chooser.CHOOSABLE_HAIR, chooser.getActiveItemPart());
        assertEquals(app.getHairAssets().size(), adapter.getCount());
        assertTrue(adapter.isThisChosen(0));

        openAt(2);
        assertTrue(chooser.isChoosingColor());
        assertEquals(Chooser.COLORABLE_HAIR, chooser.getActiveColorPart());
        assertEquals(Constants.HAIR_COLORS.length, list().getAdapter().getCount());

        openAt(8);
        assertTrue(chooser.isChoosingAccessories());
        assertEquals(app.getAccessoryAssets().size(), list().getAdapter().getCount());
    }

    @Test
    public void pickedItemIsWornAndNoneTakesItOff() {
        openAt(1);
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
        pickRow(2);
        assertEquals(Constants.SKIN_COLORS[2], droidColorAt(320, 290));

        openAt(1);
        pickRow(1);
        openAt(2);
        pickRow(3);
        assertEquals(Constants.HAIR_COLORS[3], droidColorAt(320, 60));

        // No slider entry shows pants colours; setPantsColor recolours worn pants.
        app.setPantsIndex(1);
        app.setPantsColor(2);
        assertEquals(Constants.PANTS_COLORS[2], droidColorAt(300, 380));
    }

    @Test
    public void accessoriesToggleEachWhereItsTypePutsIt() {
        openAt(8);
        pickRow(0);
        pickRow(1);
        assertEquals(0xFFD81B60, droidColorAt(300, 198));
        assertEquals(0xFF263238, droidColorAt(320, 30));
        pickRow(0);
        assertEquals(SKIN, droidColorAt(300, 198));
        assertEquals(0xFF263238, droidColorAt(320, 30));
    }
}
