/*
 * Drives sharing and the contact-photo flow through the activity Harness starts. Sharing is
 * checked from the chooser intent it starts: the wrapped ACTION_SEND must point at a PNG file as
 * wide as the droid view. The contact flow runs through pickContact, which presses the bar's
 * contact button, feeds a pick result back and answers the dialog that follows. The tests then
 * read rows back through the app's own content resolver, served by the provider that
 * ContactsStandIn.register sets up with its in-memory tables.
 */
package com.google.android.apps.androidify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import contacts.ContactsStandIn;

/**
 * Share the droid, and set it as a contact's photo.
 */
public class ShareAndContactTest extends Harness {
    @Test
    public void shareSendsAPngOfTheDroid() throws Exception {
        ((ViewGroup) app.findViewById(Chooser.CHOOSER_MENU_MAIN_LAYOUT_ID)).getChildAt(0)
                .performClick();
        Intent chooserIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.getAction());
        // The actual send intent travels inside the chooser intent as EXTRA_INTENT.
        Intent send = chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decoding fills only the size and outMimeType and allocates
        // no pixels, enough to check format and width.
        size.inJustDecodeBounds = true;
        byte[] png = Files.readAllBytes(file.toPath());
        BitmapFactory.decodeByteArray(png, 0, png.length, size);
        assertEquals("image/png", size.outMimeType);
        assertEquals(app.getDroidView().getWidth(), size.outWidth);
    }

    /** Picks the contact with the bar's contact button and answers the question. */
    private void pickContact(long contactId, int way) {
        // Button index 3 is the contact button, which must start ACTION_PICK on the contacts list.
        pressBar(3);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Contacts.CONTENT_URI, pick.getData());
        // receiveResult hands the activity the picked contact's URI as if the picker had returned
        // it; the dialog that then opens is answered by item index way.
        shadowOf(app).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
        settle();
    }

    private Cursor rows(Uri uri, String selection, String... args) {
        return app.getContentResolver().query(uri, null, selection, args, null);
    }

    @Test
    public void contactPhotoReplacesTheOwnOrAddsALinkedOne() {
        // In the fresh tables Ada becomes contact 1 and Alan contact 2, and their raw contacts get
        // ids 1 and 2 in the same order.
        ContactsStandIn.register("Ada", "Alan");
        // Way 0 writes the photo onto the contact's own raw contact, so the single photo row must
        // belong to raw contact 1.
        pickContact(1, 0);
        assertEquals(app.getString(R.string.photo_done), ShadowToast.getTextOfLatestToast());
        Cursor photo = rows(Data.CONTENT_URI, Data.MIMETYPE + "=?", Photo.CONTENT_ITEM_TYPE);
        assertEquals(1, photo.getCount());
        photo.moveToFirst();
        assertEquals(1, photo.getLong(photo.getColumnIndex(Data.RAW_CONTACT_ID)));
        assertTrue(photo.getBlob(photo.getColumnIndex(Photo.PHOTO)).length > 0);
        Cursor own = rows(RawContacts.CONTENT_URI, RawContacts._ID + "=1");
        own.moveToFirst();
        // The table defaults dirty to 1, so a 0 here shows the photo write cleared it.
        assertEquals(0, own.getInt(own.getColumnIndex(RawContacts.DIRTY)));

        // Way 1 adds a raw contact under the app's account type for contact 2; picking twice
        // checks that the second pick reuses it, leaving one linked row and one photo row.
        pickContact(2, 1);
        pickContact(2, 1);
        Cursor linked = rows(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=2 AND "
                + RawContacts.ACCOUNT_TYPE + "=?", new ContactPhotoChanger().DROIDIFY_ACCOUNT_TYPE);
        assertEquals(1, linked.getCount());
        linked.moveToFirst();
        long linkedId = linked.getLong(linked.getColumnIndex(RawContacts._ID));
        assertEquals(1, rows(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
                + "=?", String.valueOf(linkedId), Photo.CONTENT_ITEM_TYPE).getCount());
        // The linked raw contact's data directory is read, and its first row's data1 must carry
        // the contact's name.
        Cursor name = rows(Uri.withAppendedPath(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                linkedId), RawContacts.Data.CONTENT_DIRECTORY), null);
        name.moveToFirst();
        assertArrayEquals(new String[] { "Alan" }, new String[] { name.getString(
                name.getColumnIndex(Data.DATA1)) });
    }

    @Test
    public void contactWithoutRawContactReportsFailure() {
        // No names are passed, so the contact inserted next has no raw contact at all.
        ContactsStandIn provider = ContactsStandIn.register();
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, "Nobody");
        long id = ContentUris.parseId(provider.insert(Contacts.CONTENT_URI, contact));
        pickContact(id, 0);
        assertEquals(app.getString(R.string.photo_failed), ShadowToast.getTextOfLatestToast());
        // The failed pick must write no data row anywhere.
        assertEquals(0, rows(Data.CONTENT_URI, null).getCount());
    }
}
