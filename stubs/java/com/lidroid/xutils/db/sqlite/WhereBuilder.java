// Stand-in for xUtils 2's WhereBuilder, written from the app's calls: one "column op ?" condition.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	private final String sql;
	private final String[] args;

	private WhereBuilder(String sql, String[] args) {
		this.sql = sql;
		this.args = args;
	}

	/** The value is bound as a parameter; a null value with "=" becomes IS NULL. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		if (value == null) {
			return new WhereBuilder("\"" + columnName + "\" IS "
					+ ("=".equals(op) ? "NULL" : "NOT NULL"), new String[0]);
		}
		return new WhereBuilder("\"" + columnName + "\" " + op + " ?",
				new String[] { String.valueOf(value) });
	}

	public String getSql() {
		return sql;
	}

	public String[] getArgs() {
		return args;
	}
}
