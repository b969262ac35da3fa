// Stand-in for xUtils 2's Selector, written from the app's calls: a table and an optional condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		return where(WhereBuilder.b(columnName, op, value));
	}

	public Selector where(WhereBuilder where) {
		this.where = where;
		return this;
	}

	public DbModelSelector select(String... columnNames) {
		return new DbModelSelector(this, columnNames);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}
}
