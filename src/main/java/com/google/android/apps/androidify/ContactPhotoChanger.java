/*
 * Stores a bitmap as a contact's photo in the Android contacts provider. The photo goes either on
 * the contact's existing raw contact or on a raw contact of this app's own account type, created
 * if absent with the contact's id and display name. changePhoto compresses the bitmap to JPEG once
 * and passes the bytes to one of two paths. Each path looks for an existing photo data row on its
 * raw contact, updates it if found and otherwise inserts one, marked super-primary. Exceptions
 * inside either path are logged through Util.error and returned as false.
 */
package com.google.android.apps.androidify;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.google.android.Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ContactPhotoChanger
{
    /**
     * Account type written on raw contacts this class creates and used as the filter when looking
     * them up, so a contact's raw contacts from other accounts are not matched.
     */
    public final String DROIDIFY_ACCOUNT_TYPE = "com.google.android.apps.androidify";

    /**
     * c must be positioned on a row with the Contacts _ID column, and DISPLAY_NAME when a new raw
     * contact is created. reuseExisting true writes to the contact's first raw contact; false
     * writes to the app-typed raw contact. Returns true when the provider calls complete without
     * an exception.
     */
    public boolean changePhoto(Androidify app, Cursor c, Bitmap bm, boolean reuseExisting)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 75; the full byte array is stored as the photo. This runs outside both
        // paths' try blocks, so an exception here reaches the caller rather than becoming false.
        bm.compress(CompressFormat.JPEG, 75, stream);

        if (reuseExisting)
        {
            return updateDefaultContactPhoto(app, c, stream);
        }
        else
        {
            return addOrUpdateDroidifyContact(app, c, stream);
        }
    }

    /**
     * Yields zero rows when no raw contact of the app's account type is attached to contactId yet.
     */
    private Cursor getDroidifyRawContactForContactId(Androidify app, long contactId)
    {
        return app.managedQuery(RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID + "=? AND "
                + RawContacts.ACCOUNT_TYPE + "=?",
                new String[] { String.valueOf(contactId), DROIDIFY_ACCOUNT_TYPE }, null);
    }

    private boolean addOrUpdateDroidifyContact(Androidify app, Cursor c, ByteArrayOutputStream stream)
    {
        try
        {
            final long contactId = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
            // -1 marks "no raw contact found" and selects the creation branch below.
            long droidifyRawContactId = -1;

            Cursor rawContactCursor = getDroidifyRawContactForContactId(app, contactId);

            if (rawContactCursor.getCount() > 0)
            {
                //it already exists
                rawContactCursor.moveToFirst();
                // If several match, only the first row's id is used.
                droidifyRawContactId = rawContactCursor.getLong(rawContactCursor
                        .getColumnIndex(RawContacts._ID));
            }
            if (droidifyRawContactId < 0)
            {
                //try to create the linked contact
                ContentValues rawContactValues = new ContentValues();
                rawContactValues.put(RawContacts.ACCOUNT_NAME, "user@" + DROIDIFY_ACCOUNT_TYPE);
                rawContactValues.put(RawContacts.ACCOUNT_TYPE, DROIDIFY_ACCOUNT_TYPE);
                rawContactValues.put(RawContacts.CONTACT_ID, contactId);

                ContentValues values = new ContentValues();
                // The new raw contact gets the same display name as the contact the cursor points
                // at.
                values.put(StructuredName.DISPLAY_NAME,
                        c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

                //insert the contact
                Uri created = app.getContentResolver().insert(RawContacts.CONTENT_URI, rawContactValues);
                //sets the name data of the new raw contact
                app.getContentResolver().insert(Uri.withAppendedPath(created, RawContacts.Data.CONTENT_DIRECTORY),
                        values);
                rawContactCursor.close();

                //get the raw _id
                rawContactCursor = getDroidifyRawContactForContactId(app, contactId);
                rawContactCursor.moveToFirst();
                droidifyRawContactId = rawContactCursor.getLong(rawContactCursor
                        .getColumnIndex(RawContacts._ID));
            }
            // -1 means the raw contact has no photo row yet, which selects an insert over an
            // update.
            long droidifyPhotoId = -1;
            //get the photo
            final Cursor photoCursor = app.managedQuery(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID
                    + "=? AND " + Data.MIMETYPE + "=?", new String[] {
                    String.valueOf(droidifyRawContactId),
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);
            // Only the first photo row is reused when more than one exists.
            if (photoCursor.getCount() > 0)
            {
                photoCursor.moveToFirst();
                droidifyPhotoId = photoCursor.getLong(photoCursor.getColumnIndex(Data._ID));
            }
            photoCursor.close();
            //and now insert the photo
            ContentValues photoValues = new ContentValues();
            photoValues.put(Photo.PHOTO, stream.toByteArray());
            photoValues.put(Photo.RAW_CONTACT_ID, droidifyRawContactId);
            photoValues.put(Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            // Super-primary marks this photo as the default across the aggregated contact.
            photoValues.put(Data.IS_SUPER_PRIMARY, 1);

            // An update by _id replaces the existing photo bytes in place, so repeated calls leave
            // one photo row instead of adding more.
            if (droidifyPhotoId < 0)
            {
                //it needs to be an insert
                app.getContentResolver().insert(Data.CONTENT_URI, photoValues);
            }
            else
            {
                //it needs to be an update
                app.getContentResolver().update(Data.CONTENT_URI, photoValues, Data._ID + "=?",
                        new String[] { String.valueOf(droidifyPhotoId) });
            }

        }
        catch (Exception e)
        {
            Util.error("Failed to add or update the androidify contact profile", e);
            return false;
        }
        return true;
    }

    /**
     * Writes the photo onto the contact's first raw contact and resets that raw contact's dirty
     * column, sending both operations as one applyBatch call.
     */
    private boolean updateDefaultContactPhoto(Androidify app, Cursor c, ByteArrayOutputStream stream)
    {
        boolean status;
        try
        {
            ContentValues rawValues = new ContentValues();
            // Used by the last batch operation, which comes after the photo write and so sets
            // dirty to false once that write has been applied.
            rawValues.put("dirty", false);

            //find the raw contact of this contact
            Cursor cRawContacts = app.managedQuery(RawContacts.CONTENT_URI, null, RawContacts.CONTACT_ID
                    + "=?", new String[] { c.getString(c.getColumnIndex(ContactsContract.Contacts._ID)) },
                    null);

            String photoRawContactSelection = Data.MIMETYPE + "=? AND " + Data.RAW_CONTACT_ID + "=?";

            //There should only be one
            cRawContacts.moveToFirst();
            // With no raw contact for the contact, moveToFirst fails and getLong throws. The outer
            // catch then reports false.
            long photoRawContactId = cRawContacts.getLong(cRawContacts.getColumnIndex(RawContacts._ID));
            cRawContacts.close();

            //_id of the data
            long photoDataId = -1;
            // The same variable is reused for the photo data lookup, filtered by photo MIME type
            // and the raw contact id found above.
            cRawContacts = app.managedQuery(Data.CONTENT_URI, null, photoRawContactSelection, new String[] {
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, String.valueOf(photoRawContactId) }, null);
            if (cRawContacts.getCount() > 0)
            {
                cRawContacts.moveToFirst();
                photoDataId = cRawContacts.getLong(cRawContacts.getColumnIndex(Data._ID));
            }
            cRawContacts.close();

            //and now insert the photo
            ContentValues photoValues = new ContentValues();
            //wants the byte array in data15
            photoValues.put(Photo.PHOTO, stream.toByteArray());
            photoValues.put(Photo.RAW_CONTACT_ID, photoRawContactId);
            photoValues.put(Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photoValues.put(Data.IS_SUPER_PRIMARY, 1);

            // Operations are applied in list order: photo insert or update first, then the raw
            // contact change.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            //check where the data needs to be inserted or updated
            if (photoDataId < 0)
            {
                //insert the photo
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(photoValues).build());
            }
            else
            {
                //update the photo
                ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                        .withSelection(Data._ID + "=?", new String[] { String.valueOf(photoDataId) })
                        .withValues(photoValues).build());
            }
            //clear the dirty flag of the raw contact
            ops.add(ContentProviderOperation.newUpdate(RawContacts.CONTENT_URI)
                    .withSelection(RawContacts._ID + "=?", new String[] { String.valueOf(photoRawContactId) })
                    .withValues(rawValues).build());
            // A failed batch is logged and reported as a failure.
            try
            {
                //send the updates
                app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
            catch (RemoteException e)
            {
                Util.error("Failed to add photo to default contact", e);
                return false;
            }
            catch (OperationApplicationException e)
            {
                Util.error("Failed to add photo to default contact", e);
                return false;
            }
            // Reached only when applyBatch returned normally.
            status = true;
        }
        catch (Exception e)
        {
            // Catches failures from the queries and value building before the batch, e.g. a
            // missing column or an empty cursor.
            status = false;
            Util.error("Failed to add photo to contact", e);
        }
        return status;
    }
}
