// Stand-in for xUtils' DbUtils (com.lidroid.xutils, not served by any registry here): a small
// object store on Android's own SQLite. One handle per database name; tables and columns come
// from @Table, @Id and @Column (a field without @Column keeps its own name; static, transient and
// non-scalar fields are not stored). A table is created on the first save; reads on a missing
// table give null or 0.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	public static class DaoConfig {
		private final String dbName;

		DaoConfig(String dbName) {
			this.dbName = dbName;
		}

		public String getDbName() {
			return dbName;
		}
	}

	private static final Map<String, DbUtils> HANDLES = new HashMap<String, DbUtils>();

	private final String path;
	private final DaoConfig daoConfig;
	private final SQLiteOpenHelper helper;
	private boolean allowTransaction;

	private DbUtils(Context context, String path, String dbName, int dbVersion, final DbUpgradeListener listener) {
		this.path = path;
		daoConfig = new DaoConfig(dbName);
		helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// With no listener, an upgrade here leaves every table as it was, and it runs only
				// when the database is first opened; real xUtils DbUtils checks the version in
				// create and drops all tables when no listener is set.
				if (listener != null) {
					listener.onUpgrade(DbUtils.this, oldVersion, newVersion);
				}
			}
		};
	}

	public static synchronized DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = HANDLES.get(path);
		// A second create for the same file returns the first handle unchanged, so its version and
		// listener are ignored; real DbUtils takes the new config and runs the version check
		// again.
		if (dbUtils == null) {
			dbUtils = new DbUtils(context, path, dbName, dbVersion, listener);
			HANDLES.put(path, dbUtils);
		}
		return dbUtils;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		// The flag is stored but never read, so writes here never run in a transaction, whereas
		// real DbUtils wraps them in one when this is on.
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DaoConfig getDaoConfig() {
		return daoConfig;
	}

	public void close() {
		synchronized (DbUtils.class) {
			HANDLES.remove(path);
		}
		helper.close();
	}

	private SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}

	// ---------------------------------------------------------------- raw SQL

	public Cursor execQuery(String sql) throws DbException {
		try {
			return db().rawQuery(sql, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			db().execSQL(sql);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- tables

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		try {
			return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { tableName(entityType) }) > 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		execNonQuery("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
	}

	private void createTableIfNotExist(EntityInfo info) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(info.table).append("\" (");
		for (int i = 0; i < info.columns.size(); i++) {
			Field field = info.fields.get(i);
			sql.append(i > 0 ? ", \"" : "\"").append(info.columns.get(i)).append("\" ").append(sqlType(field.getType()));
			if (field == info.idField) {
				sql.append(isNumeric(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		execNonQuery(sql.append(")").toString());
	}

	// ---------------------------------------------------------------- writes

	/**
	 * Inserts the entity when its key is unset (0 or null), with a generated key written back into
	 * it; otherwise stores it under its key, replacing the row that has that key, if any.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		EntityInfo info = EntityInfo.of(entity.getClass());
		createTableIfNotExist(info);
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < info.columns.size(); i++) {
				Field field = info.fields.get(i);
				Object value = field.get(entity);
				if (field == info.idField && isUnset(value)) {
					continue;
				}
				put(values, info.columns.get(i), value);
			}
			long rowId = db().insertWithOnConflict(info.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (rowId == -1) {
				throw new DbException(new IllegalStateException("insert into " + info.table + " failed"));
			}
			if (info.idField != null && isUnset(info.idField.get(entity)) && isNumeric(info.idField.getType())) {
				if (info.idField.getType() == int.class || info.idField.getType() == Integer.class) {
					info.idField.set(entity, (int) rowId);
				} else {
					info.idField.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		if (!tableIsExist(entityType)) {
			return;
		}
		try {
			String where = whereBuilder == null || whereBuilder.toString().length() == 0 ? null : whereBuilder.toString();
			db().delete(tableName(entityType), where, where == null ? null : whereBuilder.args());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	// ---------------------------------------------------------------- reads

	public long count(Class<?> entityType) throws DbException {
		return count(Selector.from(entityType));
	}

	public long count(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		if (!tableIsExist(entityType)) {
			return 0;
		}
		try {
			return DatabaseUtils.longForQuery(db(), selector.sql("COUNT(*)", tableName(entityType), false), selector.args());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The matching rows in the selector's order; null when the table does not exist. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean firstOnly) throws DbException {
		Class<?> entityType = selector.getEntityType();
		if (!tableIsExist(entityType)) {
			return null;
		}
		EntityInfo info = EntityInfo.of(entityType);
		Cursor cursor = null;
		try {
			cursor = db().rawQuery(selector.sql("*", info.table, firstOnly), selector.args());
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				Object entity = info.constructor.newInstance();
				for (int i = 0; i < info.columns.size(); i++) {
					int index = cursor.getColumnIndex(info.columns.get(i));
					if (index >= 0) {
						read(cursor, index, info.fields.get(i), entity);
					}
				}
				list.add((T) entity);
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	// ---------------------------------------------------------------- mapping

	public static String tableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		return entityType.getName().replace('.', '_');
	}

	private static boolean isNumeric(Class<?> type) {
		return type == long.class || type == Long.class || type == int.class || type == Integer.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class;
	}

	private static boolean isReal(Class<?> type) {
		return type == double.class || type == Double.class || type == float.class || type == Float.class;
	}

	private static boolean isStored(Class<?> type) {
		return isNumeric(type) || isReal(type) || type == boolean.class || type == Boolean.class
				|| type == String.class || type == byte[].class;
	}

	private static String sqlType(Class<?> type) {
		if (isNumeric(type) || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (isReal(type)) {
			return "REAL";
		}
		return type == byte[].class ? "BLOB" : "TEXT";
	}

	private static boolean isUnset(Object key) {
		return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
	}

	private static void put(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Boolean) {
			values.put(column, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
			values.put(column, ((Number) value).longValue());
		} else if (value instanceof Number) {
			values.put(column, ((Number) value).doubleValue());
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			values.put(column, value.toString());
		}
	}

	private static void read(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == short.class || type == Short.class) {
			field.set(entity, cursor.getShort(index));
		} else if (type == byte.class || type == Byte.class) {
			field.set(entity, (byte) cursor.getInt(index));
		} else if (type == double.class || type == Double.class) {
			field.set(entity, cursor.getDouble(index));
		} else if (type == float.class || type == Float.class) {
			field.set(entity, cursor.getFloat(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else if (type == byte[].class) {
			field.set(entity, cursor.getBlob(index));
		} else {
			field.set(entity, cursor.getString(index));
		}
	}

	/** Table, columns and key of one entity class, superclass fields first. */
	private static class EntityInfo {
		private static final Map<Class<?>, EntityInfo> CACHE = new HashMap<Class<?>, EntityInfo>();

		String table;
		Constructor<?> constructor;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field idField;

		static synchronized EntityInfo of(Class<?> entityType) throws DbException {
			EntityInfo info = CACHE.get(entityType);
			if (info == null) {
				info = new EntityInfo();
				info.table = tableName(entityType);
				try {
					info.constructor = entityType.getDeclaredConstructor();
					info.constructor.setAccessible(true);
				} catch (NoSuchMethodException e) {
					throw new DbException(e);
				}
				List<Class<?>> chain = new ArrayList<Class<?>>();
				for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
					chain.add(0, c);
				}
				// Only a field marked @Id becomes the key here; real xUtils, finding no @Id, falls
				// back to a field named id or _id.
				List<Field> ids = new ArrayList<Field>();
				for (Class<?> c : chain) {
					for (Field field : c.getDeclaredFields()) {
						int mod = field.getModifiers();
						if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !isStored(field.getType())) {
							continue;
						}
						field.setAccessible(true);
						Column column = field.getAnnotation(Column.class);
						info.fields.add(field);
						info.columns.add(column != null && column.column().length() > 0 ? column.column() : field.getName());
						if (field.isAnnotationPresent(Id.class)) {
							ids.add(field);
						}
					}
				}
				// Where several fields carry @Id, the one without its own @Column is the key; the
				// others stay ordinary columns.
				for (Field field : ids) {
					if (info.idField == null || (info.idField.isAnnotationPresent(Column.class) && !field.isAnnotationPresent(Column.class))) {
						info.idField = field;
					}
				}
				CACHE.put(entityType, info);
			}
			return info;
		}
	}
}
