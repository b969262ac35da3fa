// Stand-in for xUtils 2's DbModelSelector, written from the app's calls: a Selector plus the
// columns to read (none: all).
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {
	private final Selector selector;
	private final String[] columnNames;

	DbModelSelector(Selector selector, String[] columnNames) {
		this.selector = selector;
		this.columnNames = columnNames;
	}

	public static DbModelSelector from(Class<?> entityType) {
		return new DbModelSelector(Selector.from(entityType), null);
	}

	public DbModelSelector where(String columnName, String op, Object value) {
		selector.where(columnName, op, value);
		return this;
	}

	public Selector getSelector() {
		return selector;
	}

	public String[] getColumnNames() {
		return columnNames;
	}
}
