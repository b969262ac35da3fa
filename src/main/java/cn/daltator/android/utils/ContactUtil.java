/*
 * Queries the contacts provider for phone rows and returns a name-to-number map; a null cursor
 * yields an empty map, and the elapsed time is printed afterwards.
 */
package cn.daltator.android.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Map;

public class ContactUtil {
	public static Map<String, String> getContactPhones(Context context) {
		Map<String, String> contacts = new HashMap<String, String>();
		String[] phoneNumberProjection = { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
		Cursor c = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneNumberProjection, null,
				null, null);
		if (c != null) {
			long startTime = System.currentTimeMillis();
			if (c.moveToFirst()) {
				do {
					String contactId = c.getString(0);
					String name = c.getString(2);
					String number = c.getString(1);
					System.out.print(contactId + ":" + name + "\n");
					// Keyed by name, so duplicate names keep the number from the last row read.
					contacts.put(name, number);
				} while (c.moveToNext());
			}
			c.close();
			long endTime = System.currentTimeMillis();
			long time = endTime - startTime;
			// Integer division: any run under 1000 ms prints 0.
			System.out.println(time / 1000 + "秒");
		}
		return contacts;
	}
}
