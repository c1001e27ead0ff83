/*
 * Saves droids through the name dialog, then checks that the spinner gallery sorts, renames,
 * deletes and loads them. It also checks that DroidGallery pages on a fast drag but slides back
 * after a slow short one, that a blank name and an empty gallery are each refused with a toast,
 * and that DroidDatabase returns every field it stored. Private fields of the app, the gallery and
 * the views are read by reflection.
 */
package com.google.android.apps.androidify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Save droids, and the gallery of saved droids.
 */
public class GalleryTest extends Harness {
    private void answerName(String name) {
        // The name prompt is the latest dialog; its view is the EditText, and the positive button
        // confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void save(String name, int hair) {
        // Picks hair row hair; bar entry 1 starts a save, which opens the name dialog.
        openAt(1);
        pickRow(hair);
        pressBar(1);
        answerName(name);
    }

    private DroidDatabase database() {
        return ReflectionHelpers.getField(app, "database");
    }

    private DroidSpinnerAdapter adapter() {
        return ReflectionHelpers.getField(app, "galleryAdapter");
    }

    private int hairColorOf(int position) {
        // The view is drawn at its own size; the head point is mapped through its matrix into
        // pixels, so the pixel read there is hair colour when hair is worn and skin otherwise.
        DroidView view = (DroidView) adapter().getView(position, null, null);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float[] point = { 320, 60 };
        ((Matrix) ReflectionHelpers.getField(view, "matrix")).mapPoints(point);
        return bitmap.getPixel((int) point[0], (int) point[1]);
    }

    @Test
    public void savedDroidsShowSortedAndCanBeRenamedDeletedAndLoaded() {
        // Zed wears hair and Amy none; sorted by name, Amy is at 0 showing skin and Zed is at 1
        // showing hair colour.
        save("Zed", 1);
        save("Amy", 0);
        pressBar(2);
        Gallery gallery = ReflectionHelpers.getField(app, "gallery");
        assertEquals(View.GONE, app.getDroidView().getVisibility());
        assertEquals(2, adapter().getCount());
        assertEquals("Amy", ((DroidConfig) adapter().getItem(0)).getName());
        assertEquals(Constants.SKIN_COLORS[0], hairColorOf(0));
        assertEquals(Constants.HAIR_COLORS[0], hairColorOf(1));

        // Dialog item 0 renames; Amy becomes Zoe, who now sorts after Zed, so the two swap places.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        answerName("Zoe");
        assertEquals("Zed", ((DroidConfig) adapter().getItem(0)).getName());
        assertEquals(Constants.HAIR_COLORS[0], hairColorOf(0));
        assertEquals(Constants.SKIN_COLORS[0], hairColorOf(1));

        // Dialog item 1 deletes position 1, now Zoe, leaving one droid in the adapter and one row
        // in the store.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 1, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, adapter().getCount());
        assertEquals(1, database().loadAll().size());

        // The editor's droid is changed but not saved; loading Zed must bring back hair index 1,
        // close the gallery and show the droid view again.
        openAt(1);
        pickRow(2);
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pressBar(2);
        gallery = ReflectionHelpers.getField(app, "gallery");
        gallery.performItemClick(null, 0, 0);
        settle();
        assertNull(ReflectionHelpers.getField(app, "gallery"));
        assertEquals(View.VISIBLE, app.getDroidView().getVisibility());
        assertEquals(1, app.getHairIndex());
    }

    /** Draws the gallery as its frames come, until a slide has run its course on the clock. */
    private void drawFrames(DroidGallery gallery) throws InterruptedException {
        // Thirty frames 16 ms apart give the slide about half a second of clock time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            gallery.draw(canvas);
            Thread.sleep(16);
        }
    }

    private static void touch(DroidGallery gallery, int action, long time, float x) {
        // Every touch is at height 300; only the time and x vary.
        gallery.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 300, 0));
    }

    @Test
    public void droidGalleryPagesOnAFlingAndSlidesBackAfterAShortDrag() throws Exception {
        ArrayList<DroidConfig> configs = new ArrayList<DroidConfig>();
        for (int hair = 0; hair < 3; hair++) {
            configs.add(new DroidConfig());
            configs.get(hair).items[Chooser.CHOOSABLE_HAIR] = hair;
        }
        DroidGallery gallery = new DroidGallery(app, configs);
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 600);
        drawFrames(gallery);
        GalleryDroidView[] views = ReflectionHelpers.getField(gallery, "views");
        // Once laid out, the middle view rests at offset 0.
        assertEquals(0f, (float) ReflectionHelpers.getField(views[1], "offsetX"), 0f);

        // 50 pixels left spread over 510 ms, with a long pause before the lift, is slow, so the
        // gallery slides back to where it started.
        touch(gallery, MotionEvent.ACTION_DOWN, 0, 300);
        touch(gallery, MotionEvent.ACTION_MOVE, 100, 250);
        touch(gallery, MotionEvent.ACTION_MOVE, 500, 250);
        touch(gallery, MotionEvent.ACTION_UP, 510, 250);
        drawFrames(gallery);
        assertEquals(0f, (float) ReflectionHelpers.getField(views[1], "offsetX"), 0f);

        // 200 pixels left in 20 ms is a fling: current becomes 1, the views shift so the left one
        // sits a full width (-480) away, and the right view shows the third config, hair 2.
        touch(gallery, MotionEvent.ACTION_DOWN, 1000, 400);
        touch(gallery, MotionEvent.ACTION_MOVE, 1010, 300);
        touch(gallery, MotionEvent.ACTION_UP, 1020, 200);
        drawFrames(gallery);
        views = ReflectionHelpers.getField(gallery, "views");
        assertEquals(1, (int) ReflectionHelpers.getField(gallery, "current"));
        assertEquals(0f, (float) ReflectionHelpers.getField(views[1], "offsetX"), 0f);
        assertEquals(-480f, (float) ReflectionHelpers.getField(views[0], "offsetX"), 0f);
        DroidConfig shown = ReflectionHelpers.getField(views[2], "config");
        assertEquals(2, shown.items[Chooser.CHOOSABLE_HAIR]);
    }

    @Test
    public void emptyNameIsRefusedAndEmptyGalleryStaysInTheEditor() {
        pressBar(1);
        // A name of spaces only is refused like an empty one.
        answerName("  ");
        assertEquals(app.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
        // With nothing saved, bar entry 2 shows a toast and no gallery is created.
        pressBar(2);
        assertEquals(app.getString(R.string.no_droids), ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(app, "gallery"));
    }

    @Test
    public void storeKeepsAWholeDroid() {
        // Every field is set away from its default so that each column's round trip is checked.
        DroidConfig droid = new DroidConfig();
        droid.name = "Ada";
        droid.items[Chooser.CHOOSABLE_SHOES] = 2;
        droid.colors[Chooser.COLORABLE_SKIN] = 3;
        droid.accessories.add(0);
        droid.accessories.add(2);
        // 1.75 prints as "1.75" and parses back exactly, so the scales can be compared with a
        // delta of 0.
        droid.scales[3] = 1.75f;
        DroidDatabase database = database();
        // The store must be empty before this save, since loadAll is then expected to return
        // exactly this one droid.
        long id = database.save(droid);

        ArrayList<DroidConfig> all = database.loadAll();
        assertEquals(1, all.size());
        DroidConfig back = all.get(0);
        // The id that save returns comes back as column 0.
        assertEquals(id, back.getId());
        assertEquals("Ada", back.getName());
        assertArrayEquals(droid.items, back.items);
        assertArrayEquals(droid.colors, back.colors);
        assertArrayEquals(new int[] { 0, 2 }, back.accessories.getIndexArray());
        assertArrayEquals(droid.scales, back.scales, 0f);
    }
}
