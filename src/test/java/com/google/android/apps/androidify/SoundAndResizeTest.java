/*
 * Exercises SoundManager through the editor and directly, reading its private SoundPools and
 * fields with reflection. Effects are checked by which resource was played on pool, and the move
 * tone by counting ogg_buzz playbacks on the separate movePool. Drags go through
 * Harness.touchDroid, so coordinates are in the droid's drawing space, and the tests then read the
 * resulting part scales, offsets and pixels. The tone tests call startMove, then updateMove, then
 * endMove or shutdown, with idle time on the main looper able to stop the tone in between.
 */
package com.google.android.apps.androidify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The editor's sounds, and a drag that resizes a part, with the move tone.
 */
public class SoundAndResizeTest extends Harness {
    private ShadowSoundPool pool(String name) {
        SoundPool pool = ReflectionHelpers.getField(app.getSoundManager(), name);
        return shadowOf(pool);
    }

    private int tones() {
        // Each start of the move tone adds one ogg_buzz playback, so this counts starts, not
        // moves.
        return pool("movePool").getResourcePlaybacks(R.raw.ogg_buzz).size();
    }

    @Test
    public void editorActionsPlayTheirSounds() {
        // The startup sound has already played during activity setup, before any test action.
        assertTrue(pool("pool").wasResourcePlayed(R.raw.ogg_startup));
        openAt(1);
        assertTrue(pool("pool").wasResourcePlayed(R.raw.ogg_blip1));
        pickRow(1);
        assertTrue(pool("pool").wasResourcePlayed(R.raw.ogg_rip1));
        // Picking a skin row plays a different sound from picking a hair row.
        openAt(0);
        pickRow(1);
        assertTrue(pool("pool").wasResourcePlayed(R.raw.ogg_short1));
    }

    @Test
    public void dragResizesTheHeadWithTheMoveTone() {
        SoundManager sounds = app.getSoundManager();
        // (320,120) lies on the head, so the drag grabs the head.
        touchDroid(MotionEvent.ACTION_DOWN, 320, 120);
        touchDroid(MotionEvent.ACTION_MOVE, 380, 150);
        assertEquals(1, tones());
        // The tone follows the part's size: 1.25 times on both sides gives rate 0.8.
        assertEquals(0.8f, (float) ReflectionHelpers.getField(sounds, "lastFreq"), 0.001f);
        // Scale follows the finger's offset from the start point, not the sum of moves: 60 right
        // gave 1.25 and 120 right gives 1.5, while returning to 0 down brings the height back to
        // 1.
        touchDroid(MotionEvent.ACTION_MOVE, 440, 120);
        touchDroid(MotionEvent.ACTION_UP, 440, 120);
        assertEquals(false, ReflectionHelpers.getField(sounds, "playing"));

        DroidView droid = app.getDroidView();
        assertEquals(1.5f, droid.head.scaleX, 0.001f);
        assertEquals(1f, droid.head.scaleY, 0.001f);
        assertEquals(1f, droid.body.scaleX, 0.001f);
        // The new scale is also stored in the config's first entry.
        assertEquals(1.5f, ((DroidConfig) ReflectionHelpers.getField(app, "config")).scales[0],
                0.001f);
        // The shirt index stays 0, so the drag was not taken for a tap.
        assertEquals(0, app.getShirtIndex());
    }

    @Test
    public void bodyDragKeepsArmsAndLegsJoined() {
        // (320,290) lies on the body, so the body is grabbed.
        touchDroid(MotionEvent.ACTION_DOWN, 320, 290);
        touchDroid(MotionEvent.ACTION_MOVE, 320 + 120, 290 + 110);
        touchDroid(MotionEvent.ACTION_UP, 320 + 120, 290 + 110);
        settle();
        // The body is now 1.5 times as wide and tall: its sides and bottom moved out.
        assertEquals(Constants.SKIN_COLORS[0], droidColorAt(90, 300));
        assertEquals(Constants.SKIN_COLORS[0], droidColorAt(260, 540));
        // The arm shifts left by half the 120 drag, staying against the widened body's side.
        assertEquals(-0.5f * 120, app.getDroidView().arm.offsetX, 0.5f);

        // A part is kept between half and double its size.
        touchDroid(MotionEvent.ACTION_DOWN, 320, 290);
        // Far right and up asks for more than double the width and less than half the height; the
        // scales stop at exactly 2 and 0.5.
        touchDroid(MotionEvent.ACTION_MOVE, 320 + 1000, 290 - 1000);
        touchDroid(MotionEvent.ACTION_UP, 320 + 1000, 290 - 1000);
        assertEquals(2f, app.getDroidView().body.scaleX, 0f);
        assertEquals(0.5f, app.getDroidView().body.scaleY, 0f);
    }

    @Test
    public void moveToneRestartsOnlyPastTheThresholdAfterAnIdleStop() {
        SoundManager sounds = app.getSoundManager();
        // The first update moves the tone's rate straight to 1.2.
        sounds.startMove(1f);
        sounds.updateMove(1.2f, 100, 100);
        assertEquals(1.2f, (float) ReflectionHelpers.getField(sounds, "lastFreq"), 0f);
        // No movement for MOVE_IDLE_TIME ends the tone where the finger rests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SoundManager.MOVE_IDLE_TIME));
        assertEquals(false, ReflectionHelpers.getField(sounds, "playing"));
        // Measured from (100,100), where the tone stopped, a move to (103,102) stays under the
        // threshold and the count stays at 1.
        sounds.updateMove(1f, 103, 102);
        assertEquals(1, tones());
        // Five pixels from (100,100) passes the threshold and restarts the tone, counted as a
        // second playback.
        sounds.updateMove(1f, 105, 100);
        assertEquals(2, tones());
        sounds.endMove();
        assertEquals(false, ReflectionHelpers.getField(sounds, "playing"));
    }

    @Test
    public void shutdownStopsTheToneAndReleasesThePools() {
        SoundManager sounds = app.getSoundManager();
        sounds.startMove(1f);
        // Shutting down mid-move clears playing and sets movePool to null.
        sounds.shutdown();
        assertEquals(false, ReflectionHelpers.getField(sounds, "playing"));
        assertNull(ReflectionHelpers.getField(sounds, "movePool"));
    }
}
