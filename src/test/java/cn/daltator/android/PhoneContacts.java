/*
 * A ContentProvider registered under the contacts authority answers every query with {name,
 * number} rows kept in a static field. install stores the rows and registers the provider, so it
 * has to run before any screen reads contacts. query then builds a cursor for whatever columns the
 * caller asked for. Inserts, updates and deletes change nothing.
 */
package cn.daltator.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/** The phone's contacts, as ContactUtil reads them (Phone rows, columns as projected). */
public class PhoneContacts extends ContentProvider {
	/**
	 * Shared by install and query; each install replaces it.
	 */
	private static String[][] rows;

	/** Puts these {name, number} rows in the phone's contacts. */
	public static void install(String[][] contacts) {
		rows = contacts;
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(projection);
		// Selection, arguments and sort order are ignored, so every query returns all rows in
		// install order.
		for (int i = 0; i < rows.length; i++) {
			Object[] row = new Object[projection.length];
			for (int j = 0; j < row.length; j++) {
				// Phone.NUMBER gets the number and Phone.DISPLAY_NAME the name; any other column
				// gets the 1-based row index as text, for example "3" for the third contact.
				row[j] = Phone.NUMBER.equals(projection[j]) ? rows[i][1]
						: Phone.DISPLAY_NAME.equals(projection[j]) ? rows[i][0] : "" + (i + 1);
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
