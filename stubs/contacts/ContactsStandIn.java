package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider, which can't be had here: a small provider for the
 * authority com.android.contacts, kept in an SQLite database in memory. It serves the contacts,
 * contacts/N, raw_contacts, raw_contacts/N/data and data URIs with query, insert and update, and
 * so applyBatch. The start and the tests register it and put contacts in it.
 */
public class ContactsStandIn extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Registers the stand-in and adds one contact for each name, with a raw contact of its own.
     */
    public static ContactsStandIn register(String... names) {
        ContactsStandIn provider = Robolectric.setupContentProvider(ContactsStandIn.class,
                ContactsContract.AUTHORITY);
        for (String name : names) {
            ContentValues contact = new ContentValues();
            contact.put(Contacts.DISPLAY_NAME, name);
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.CONTACT_ID,
                    ContentUris.parseId(provider.insert(Contacts.CONTENT_URI, contact)));
            provider.insert(RawContacts.CONTENT_URI, raw);
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " contact_id INTEGER, account_name TEXT, account_type TEXT,"
                        + " dirty INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB,"
                        + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    // contacts/N and raw_contacts/N/data name their rows by the path; data is its own table.
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() == 3 ? path.get(2) : path.get(0);
    }

    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        String key = path.size() == 3 ? "raw_contact_id" : path.size() == 2 ? "_id" : null;
        if (key == null) {
            return selection;
        }
        return selection == null ? key + "=?" : "(" + selection + ") AND " + key + "=?";
    }

    // The selection's arguments, then the row named by the path.
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2) {
            return selectionArgs;
        }
        String[] args = selectionArgs == null ? new String[1]
                : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = path.get(1);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3) {
            values.put("raw_contact_id", Long.parseLong(path.get(1)));
        }
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(
                Uri.parse("content://com.android.contacts/" + table(uri)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
