// Stand-in for xUtils 2's DbModel, written from the app's calls: one result row, column -> text.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {
	private final HashMap<String, String> values = new HashMap<String, String>();

	public void add(String columnName, String value) {
		values.put(columnName, value);
	}

	public String getString(String columnName) {
		return values.get(columnName);
	}

	/** 0 for a NULL value, like Cursor.getInt. */
	public int getInt(String columnName) {
		String value = values.get(columnName);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
