// Stand-in for xUtils 2's DbUtils, written from the app's calls: a small ORM over SQLite.
// Table: @Table(name), else the full class name with "." as "_". Columns: the non-static,
// non-transient, non-@Transient fields of the class and its superclasses with a simple type
// (String, numbers, boolean, Date as millis), named by @Column, else @Id, else the field name.
// The @Id field is INTEGER PRIMARY KEY AUTOINCREMENT. Tables are made on the first write; a read
// of a table never written gives null.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final List<Class<?>> TYPES = Arrays.<Class<?>> asList(String.class,
			int.class, Integer.class, long.class, Long.class, boolean.class, Boolean.class,
			double.class, Double.class, float.class, Float.class, short.class, byte.class,
			Date.class);

	private final SQLiteDatabase db;
	private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();
	private final Set<String> madeTables = new HashSet<String>();
	private boolean allowTransaction;
	private boolean debug;

	/** Only named by the app (a field type); no settings are kept in it. */
	public static class DaoConfig {
	}

	private static class TableInfo {
		String name;
		Field id;
		String idColumn;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
	}

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
	}

	/** Whether each write runs inside a transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** Whether each statement is logged. */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/** Inserts the entity; an id of 0 is left to the database and the new id set back. */
	public synchronized void save(Object entity) throws DbException {
		TableInfo t = table(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		try {
			for (Map.Entry<String, Field> c : t.columns.entrySet()) {
				Object v = c.getValue().get(entity);
				if (c.getValue() == t.id && (v == null || ((Number) v).longValue() == 0)) {
					continue;
				}
				names.append(args.isEmpty() ? "\"" : ", \"").append(c.getKey()).append('"');
				marks.append(args.isEmpty() ? "?" : ", ?");
				args.add(v);
			}
			begin();
			try {
				createTable(t);
				long rowId = execute("INSERT INTO \"" + t.name + "\" (" + names + ") VALUES ("
						+ marks + ")", args, true);
				// Setting the new id back on the entity goes beyond xUtils 2's save, which leaves
				// that to saveBindingId.
				if (t.id != null) {
					Class<?> type = t.id.getType();
					t.id.set(entity, type == long.class || type == Long.class ? (Object) rowId
							: (Object) (int) rowId);
				}
				success();
			} finally {
				end();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Writes only the named columns (exact names; unknown ones skipped) of the matching rows. */
	public synchronized void update(Object entity, WhereBuilder where, String... updateColumnNames)
			throws DbException {
		TableInfo t = table(entity.getClass());
		StringBuilder sql = new StringBuilder("UPDATE \"").append(t.name).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		try {
			for (String name : updateColumnNames) {
				Field f = t.columns.get(name);
				if (f != null) {
					sql.append(args.isEmpty() ? "\"" : ", \"").append(name).append("\" = ?");
					args.add(f.get(entity));
				}
			}
			// With no column names, xUtils 2 writes every column, whereas here the update is
			// refused with a DbException.
			if (args.isEmpty()) {
				throw new DbException("no known column to update in " + t.name + ": "
						+ Arrays.toString(updateColumnNames));
			}
			if (where != null) {
				sql.append(" WHERE ").append(where.getSql());
				args.addAll(Arrays.asList((Object[]) where.getArgs()));
			}
			begin();
			try {
				createTable(t);
				execute(sql.toString(), args, false);
				success();
			} finally {
				end();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(Class<?> entityType) throws DbException {
		TableInfo t = table(entityType);
		try {
			begin();
			try {
				createTable(t);
				execute("DELETE FROM \"" + t.name + "\"", new ArrayList<Object>(), false);
				success();
			} finally {
				end();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	/** The first matching row, or null when there is none. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<Object> list = find(selector, true);
		return list == null || list.isEmpty() ? null : (T) list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** All matching rows; null while the table has never been written. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) find(selector, false);
	}

	/** The first matching row as text values, or null when there is none. */
	public synchronized DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
		TableInfo t = table(selector.getSelector().getEntityType());
		try {
			if (!tableExists(t)) {
				return null;
			}
			Cursor c = query(t, selector.getSelector(), selector.getColumnNames(), true);
			try {
				if (!c.moveToFirst()) {
					return null;
				}
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++) {
					model.add(c.getColumnName(i), c.getString(i));
				}
				return model;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private List<Object> find(Selector selector, boolean first) throws DbException {
		Class<?> type = selector.getEntityType();
		TableInfo t = table(type);
		try {
			if (!tableExists(t)) {
				return null;
			}
			Cursor c = query(t, selector, null, first);
			try {
				List<Object> list = new ArrayList<Object>();
				while (c.moveToNext()) {
					Constructor<?> constructor = type.getDeclaredConstructor();
					constructor.setAccessible(true);
					Object entity = constructor.newInstance();
					for (int i = 0; i < c.getColumnCount(); i++) {
						Field f = t.columns.get(c.getColumnName(i));
						if (f != null) {
							read(c, i, f, entity);
						}
					}
					list.add(entity);
				}
				return list;
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private Cursor query(TableInfo t, Selector selector, String[] columnNames, boolean first) {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (columnNames == null || columnNames.length == 0) {
			sql.append('*');
		} else {
			for (int i = 0; i < columnNames.length; i++) {
				sql.append(i == 0 ? "\"" : ", \"").append(columnNames[i]).append('"');
			}
		}
		sql.append(" FROM \"").append(t.name).append('"');
		WhereBuilder where = selector.getWhere();
		if (where != null) {
			sql.append(" WHERE ").append(where.getSql());
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		log(sql.toString());
		return db.rawQuery(sql.toString(), where == null ? null : where.getArgs());
	}

	private TableInfo table(Class<?> type) {
		TableInfo t = tables.get(type);
		if (t != null) {
			return t;
		}
		t = new TableInfo();
		Table table = type.getAnnotation(Table.class);
		t.name = table != null && table.name().length() > 0 ? table.name()
				: type.getName().replace('.', '_');
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
						|| f.isAnnotationPresent(Transient.class) || !TYPES.contains(f.getType())) {
					continue;
				}
				Column column = f.getAnnotation(Column.class);
				Id id = f.getAnnotation(Id.class);
				String name = column != null && column.column().length() > 0 ? column.column()
						: id != null && id.column().length() > 0 ? id.column() : f.getName();
				if (t.columns.containsKey(name)) {
					continue;
				}
				f.setAccessible(true);
				t.columns.put(name, f);
				// Only an @Id field becomes the key here, whereas xUtils 2 also takes a field
				// named id or _id when none is annotated.
				if (id != null) {
					t.id = f;
					t.idColumn = name;
				}
			}
		}
		tables.put(type, t);
		return t;
	}

	private boolean tableExists(TableInfo t) {
		if (!madeTables.contains(t.name) && DatabaseUtils.longForQuery(db,
				"SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { t.name }) > 0) {
			madeTables.add(t.name);
		}
		return madeTables.contains(t.name);
	}

	private void createTable(TableInfo t) {
		if (madeTables.contains(t.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name)
				.append("\" (");
		boolean firstColumn = true;
		for (Map.Entry<String, Field> c : t.columns.entrySet()) {
			Class<?> type = c.getValue().getType();
			sql.append(firstColumn ? "\"" : ", \"").append(c.getKey()).append("\" ");
			firstColumn = false;
			if (c.getKey().equals(t.idColumn)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				continue;
			}
			sql.append(type == String.class ? "TEXT" : type == double.class
					|| type == Double.class || type == float.class || type == Float.class ? "REAL"
					: "INTEGER");
			if (c.getValue().isAnnotationPresent(Unique.class)) {
				sql.append(" UNIQUE");
			}
		}
		sql.append(')');
		log(sql.toString());
		db.execSQL(sql.toString());
		madeTables.add(t.name);
	}

	/** Runs one write with bound values (a Date as its millis); gives the new row id or count. */
	private long execute(String sql, List<Object> args, boolean insert) {
		log(sql);
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			for (int i = 0; i < args.size(); i++) {
				Object v = args.get(i);
				DatabaseUtils.bindObjectToProgram(statement, i + 1,
						v instanceof Date ? ((Date) v).getTime() : v);
			}
			return insert ? statement.executeInsert() : statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	private static void read(Cursor c, int i, Field f, Object entity) throws IllegalAccessException {
		Class<?> type = f.getType();
		if (c.isNull(i)) {
			if (!type.isPrimitive()) {
				f.set(entity, null);
			}
		} else if (type == String.class) {
			f.set(entity, c.getString(i));
		} else if (type == int.class || type == Integer.class) {
			f.set(entity, c.getInt(i));
		} else if (type == long.class || type == Long.class) {
			f.set(entity, c.getLong(i));
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(entity, c.getInt(i) != 0);
		} else if (type == double.class || type == Double.class) {
			f.set(entity, c.getDouble(i));
		} else if (type == float.class || type == Float.class) {
			f.set(entity, c.getFloat(i));
		} else if (type == short.class) {
			f.setShort(entity, c.getShort(i));
		} else if (type == byte.class) {
			f.setByte(entity, (byte) c.getInt(i));
		} else if (type == Date.class) {
			f.set(entity, new Date(c.getLong(i)));
		}
	}

	private void begin() {
		if (allowTransaction) {
			db.beginTransaction();
		}
	}

	private void success() {
		if (allowTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			db.endTransaction();
		}
	}

	private void log(String sql) {
		if (debug) {
			Log.d("DbUtils", sql);
		}
	}
}
