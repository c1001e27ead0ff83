/*
 * Checks plain rules of the editor against the live activity that Harness starts before each test:
 * the sorted asset name lists and accessory types, SVG loading with one colour swapped for
 * another, the path-data parser, and KeyFrameInterpolator's curve. Pictures are checked by
 * rendering them into an ARGB bitmap and reading single pixels, so expected values are exact
 * colour ints. Path results are compared as bounding boxes, so a case passes when the points land
 * in the right box.
 */
package com.google.android.apps.androidify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.google.android.apps.svg.SVG;
import com.google.android.apps.svg.SVGParser;

import org.junit.Test;

import java.util.Arrays;

/**
 * The rules the editor rests on: asset lists, colour replacement, path data, key frames.
 */
public class RulesTest extends Harness {
    @Test
    public void assetListsAreSortedDistinctNamesWithNoneFirst() {
        // In a plain string sort '0' comes before any lowercase letter, which keeps "0none", the
        // no-item choice, at index 0.
        assertEquals(Arrays.asList("0none", "bob", "mohawk"), app.getHairAssets());
        assertEquals(Arrays.asList("0none", "jeans", "shorts"), app.getPantsAssets());
        StringBuilder accessories = new StringBuilder();
        for (Accessory a : app.getAccessoryAssets()) {
            // Each accessory is written as name/type followed by a space, so the expected string
            // ends with a trailing space.
            accessories.append(a.getName()).append('/').append(a.getType()).append(' ');
        }
        assertEquals("bowtie/body hat/head stud/earring ", accessories.toString());
    }

    /**
     * Renders the whole picture at its own size and reads one pixel; x and y must lie inside that
     * size or getPixel throws.
     */
    private static int colorAt(SVG svg, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(svg.picture.getWidth(), svg.picture.getHeight(),
                Bitmap.Config.ARGB_8888);
        svg.picture.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void colourIsReplacedOnlyWhereItIsTheSearchedOne() {
        // The first skin colour is searched for and replaced by the fourth: the head point at
        // (320,150) must take the new colour, while the white at (270,120) never matched and stays
        // white.
        SVG head = Androidify.getSVGForResource(app, R.raw.android_head,
                Constants.SKIN_COLORS[0], Constants.SKIN_COLORS[3]);
        assertEquals(Constants.SKIN_COLORS[3], colorAt(head, 320, 150));
        assertEquals(0xFFFFFFFF, colorAt(head, 270, 120));
        // The head yields bounds of 640 by 530 from the origin, while the hair asset below yields
        // none.
        assertEquals(new RectF(0, 0, 640, 530), head.bounds);

        SVG hair = Androidify.getSVGForAsset(app.getAssets(), "hair", "bob", "front",
                Constants.SKIN_COLORS[0], Constants.SKIN_COLORS[3], false);
        // Replacement touches only the searched colour, so the bob keeps its first hair colour at
        // (320,60) despite the skin swap.
        assertEquals(Constants.HAIR_COLORS[0], colorAt(hair, 320, 60));
        assertNull(hair.bounds);
        // The mohawk's back layer lookup, with null search and replace colours, returns null
        // rather than throwing.
        assertNull(Androidify.getSVGForAsset(app.getAssets(), "hair", "mohawk", "back", null,
                null, false));
    }

    private static RectF bounds(String pathData) {
        RectF bounds = new RectF();
        // Bounds cover all the path's points, curve control points included, which is why a
        // curve's box can reach past the curve.
        SVGParser.parsePath(pathData).computeBounds(bounds, true);
        return bounds;
    }

    @Test
    public void pathDataCommandsAbsoluteRelativeAndSmooth() {
        // M10,10 then h20 to (30,10), v20 to (30,30), H10 to (10,30), and z closes back, giving
        // the box 10..30 on both axes.
        assertEquals(new RectF(10, 10, 30, 30), bounds("M10,10 h20 v20 H10 z"));
        // Pairs after a moveto are linetos; numbers may run together with their signs.
        assertEquals(new RectF(5, 5, 15, 15), bounds("m5,5 10,0 0,10-10,0z"));
        // The smooth curve's first control point mirrors (10,10) about (10,0).
        assertEquals(new RectF(0, -10, 20, 10), bounds("M0,0 C0,10 10,10 10,0 S20,0 20,0"));
        // ".5.5" reads as two numbers, .5 and .5, because a second dot starts a new number; lines
        // to (0.5,0.5) and (3,3) give the 0..3 box.
        assertEquals(new RectF(0, 0, 3, 3), bounds("M0,0 L.5.5 3,3"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unsupportedPathCommandIsRefused() {
        // Arcs are not among the parser's commands, so parsing throws rather than skipping them.
        SVGParser.parsePath("M0,0 A5,5 0 0 1 10,10");
    }

    @Test
    public void keyFramesAreEvenlySpacedAndClamped() {
        // Keys 1, 2, 0 sit at inputs 0, 0.5 and 1 with straight lines between: 0.25 is halfway
        // from 1 to 2, giving 1.5, and 0.75 halfway from 2 to 0, giving 1; inputs outside 0..1
        // clamp to the end keys.
        KeyFrameInterpolator frames = new KeyFrameInterpolator(1, 2, 0);
        assertEquals(1.5f, frames.getInterpolation(0.25f), 1e-6f);
        assertEquals(2f, frames.getInterpolation(0.5f), 1e-6f);
        assertEquals(1f, frames.getInterpolation(0.75f), 1e-6f);
        assertEquals(0f, frames.getInterpolation(1f), 1e-6f);
        assertEquals(1f, frames.getInterpolation(-1f), 1e-6f);
        assertEquals(0f, frames.getInterpolation(2f), 1e-6f);
    }
}
