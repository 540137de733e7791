// Stand-in for the com.lidroid.xutils library's DbUtils (not served by any registry):
// stores annotated entity objects in SQLite (android.database.sqlite), one table per class, made
// with "create table if not exists" on first use; all values are bound as parameters.
// Mapping: every non-static field that is not transient / @Transient and has a simple type
// (String, int, long, boolean, float, double, their boxes, enums by name) is a column named by
// @Id / @Column / its field name; the id is the @Id field or else the field "id" or "_id"
// (int/long ids are AUTOINCREMENT and set on insert when 0). A @Foreign field stores one column
// value of the entity it holds and is looked up by it on load; a @Finder field is not stored and
// is filled on load with the entity (or List) whose targetColumn equals this one's valueColumn.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
		SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		DbUtils db = new DbUtils(database);
		int oldVersion = database.getVersion();
		if (oldVersion != dbVersion) {
			// With no listener the old tables are kept here and only the new version is stored,
			// whereas xUtils's DbUtils drops every table when the version changes and no listener
			// is given.
			if (oldVersion != 0 && dbUpgradeListener != null) {
				dbUpgradeListener.onUpgrade(db, oldVersion, dbVersion);
			}
			database.setVersion(dbVersion);
		}
		return db;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	// ---------------------------------------------------------------- writes

	public synchronized void saveOrUpdate(Object entity) throws DbException {
		beginTransaction();
		try {
			TableInfo table = tableOf(entity.getClass());
			createTableIfNotExists(table);
			ContentValues values = contentValues(table, entity);
			if (table.autoId && isEmptyId(table.id.field.get(entity))) {
				values.remove(table.id.name);
				long rowId = database.insertOrThrow(quote(table.name), null, values);
				Class<?> idType = table.id.field.getType();
				table.id.field.set(entity, idType == int.class || idType == Integer.class ? (Object) (int) rowId : (Object) rowId);
			} else {
				database.replaceOrThrow(quote(table.name), null, values);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	public synchronized void delete(Object entity) throws DbException {
		beginTransaction();
		try {
			TableInfo table = tableOf(entity.getClass());
			createTableIfNotExists(table);
			database.delete(quote(table.name), quote(table.id.name) + " = ?",
					new String[] { toArg(dbValue(table.id, entity)) });
			setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			endTransaction();
		}
	}

	// ---------------------------------------------------------------- reads

	/** Every stored entity of the type; an empty list when there is none. */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
		try {
			// The table is created when missing, so a type that was never saved gives an empty
			// list here, whereas xUtils's DbUtils returns null for a type whose table does not
			// exist yet.
			return (List<T>) query(tableOf(entityType), null, null, false, new HashMap<String, Object>());
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Reads the matching rows into entities, then fills their @Foreign and @Finder fields.
	 * loaded holds every entity built during one find call, so a row is built once and
	 * relations that point back (Foreign / Finder) get the same object.
	 */
	private List<Object> query(TableInfo table, String where, Object whereValue, boolean first,
			Map<String, Object> loaded) throws Exception {
		createTableIfNotExists(table);
		String sql = "SELECT * FROM " + quote(table.name) + (where != null ? " WHERE " + where : "")
				+ (first ? " LIMIT 1" : "");
		String[] args = where != null && where.contains("?") ? new String[] { toArg(whereValue) } : null;
		List<Object> result = new ArrayList<Object>();
		List<Object> fresh = new ArrayList<Object>();
		List<Map<ColumnInfo, Object>> freshForeignValues = new ArrayList<Map<ColumnInfo, Object>>();
		Cursor cursor = database.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				String key = table.name + "#" + cursor.getString(cursor.getColumnIndexOrThrow(table.id.name));
				Object entity = loaded.get(key);
				if (entity == null) {
					entity = newInstance(table.type);
					Map<ColumnInfo, Object> foreignValues = new HashMap<ColumnInfo, Object>();
					for (ColumnInfo column : table.columns) {
						int index = cursor.getColumnIndex(column.name);
						if (index < 0 || cursor.isNull(index)) {
							continue;
						}
						if (column.foreign != null) {
							foreignValues.put(column, cursor.getString(index));
						} else {
							column.field.set(entity, read(cursor, index, column.field.getType()));
						}
					}
					loaded.put(key, entity);
					fresh.add(entity);
					freshForeignValues.add(foreignValues);
				}
				result.add(entity);
			}
		} finally {
			cursor.close();
		}
		for (int i = 0; i < fresh.size(); i++) {
			Object entity = fresh.get(i);
			for (Map.Entry<ColumnInfo, Object> foreign : freshForeignValues.get(i).entrySet()) {
				ColumnInfo column = foreign.getKey();
				List<Object> found = query(tableOf(column.field.getType()), quote(column.foreign.foreign()) + " = ?",
						foreign.getValue(), true, loaded);
				column.field.set(entity, found.isEmpty() ? null : found.get(0));
			}
			for (Field field : table.finders) {
				Finder finder = field.getAnnotation(Finder.class);
				Object value = dbValue(table.column(finder.valueColumn()), entity);
				if (value == null) {
					continue;
				}
				boolean many = List.class.isAssignableFrom(field.getType());
				Class<?> targetType = many
						? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
						: field.getType();
				List<Object> found = query(tableOf(targetType), quote(finder.targetColumn()) + " = ?", value, !many, loaded);
				field.set(entity, many ? found : (found.isEmpty() ? null : found.get(0)));
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- mapping

	private static final class ColumnInfo {
		final Field field;
		final String name;
		final Foreign foreign;

		ColumnInfo(Field field, String name, Foreign foreign) {
			this.field = field;
			this.name = name;
			this.foreign = foreign;
		}
	}

	private static final class TableInfo {
		Class<?> type;
		String name;
		ColumnInfo id;
		boolean autoId;
		final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		final List<Field> finders = new ArrayList<Field>();

		ColumnInfo column(String columnName) throws DbException {
			for (ColumnInfo column : columns) {
				if (column.name.equals(columnName)) {
					return column;
				}
			}
			throw new DbException("no column " + columnName + " in " + type.getName());
		}
	}

	private static TableInfo tableOf(Class<?> type) throws DbException {
		TableInfo table = TABLES.get(type);
		if (table != null) {
			return table;
		}
		table = new TableInfo();
		table.type = type;
		Table tableAnnotation = type.getAnnotation(Table.class);
		table.name = tableAnnotation != null ? tableAnnotation.name() : type.getName().replace('.', '_');
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
						|| field.isAnnotationPresent(Transient.class)) {
					continue;
				}
				field.setAccessible(true);
				if (field.isAnnotationPresent(Finder.class)) {
					table.finders.add(field);
					continue;
				}
				Foreign foreign = field.getAnnotation(Foreign.class);
				if (foreign != null) {
					table.columns.add(new ColumnInfo(field, foreign.column(), foreign));
					continue;
				}
				if (sqlType(field.getType()) == null) {
					continue;
				}
				Id id = field.getAnnotation(Id.class);
				Column column = field.getAnnotation(Column.class);
				String name = id != null && id.column().length() > 0 ? id.column()
						: column != null ? column.column() : field.getName();
				ColumnInfo info = new ColumnInfo(field, name, null);
				table.columns.add(info);
				if (id != null) {
					table.id = info;
				}
			}
		}
		if (table.id == null) {
			for (ColumnInfo column : table.columns) {
				String fieldName = column.field.getName();
				if (column.foreign == null && (fieldName.equals("id") || fieldName.equals("_id"))) {
					table.id = column;
					break;
				}
			}
		}
		if (table.id == null) {
			throw new DbException("no id field in " + type.getName());
		}
		Class<?> idType = table.id.field.getType();
		table.autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
		TABLES.put(type, table);
		return table;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type.isEnum()) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return null;
	}

	private void createTableIfNotExists(TableInfo table) throws DbException {
		if (createdTables.contains(table.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			ColumnInfo column = table.columns.get(i);
			Class<?> type = column.foreign != null
					? tableOf(column.field.getType()).column(column.foreign.foreign()).field.getType()
					: column.field.getType();
			sql.append(i == 0 ? "" : ", ").append(quote(column.name)).append(' ').append(sqlType(type));
			if (column == table.id) {
				sql.append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		database.execSQL(sql.append(')').toString());
		createdTables.add(table.name);
	}

	/** The value stored for the column: booleans as 1/0, enums by name, a @Foreign entity by its referenced column. */
	private static Object dbValue(ColumnInfo column, Object entity) throws Exception {
		Object value = column.field.get(entity);
		if (value != null && column.foreign != null) {
			ColumnInfo referenced = tableOf(column.field.getType()).column(column.foreign.foreign());
			return dbValue(referenced, value);
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return value;
	}

	private static ContentValues contentValues(TableInfo table, Object entity) throws Exception {
		ContentValues values = new ContentValues();
		for (ColumnInfo column : table.columns) {
			Object value = dbValue(column, entity);
			if (value == null) {
				values.putNull(column.name);
			} else if (value instanceof Integer) {
				values.put(column.name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column.name, (Long) value);
			} else if (value instanceof Float) {
				values.put(column.name, (Float) value);
			} else if (value instanceof Double) {
				values.put(column.name, (Double) value);
			} else {
				values.put(column.name, value.toString());
			}
		}
		return values;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		}
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		}
		if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		}
		if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		}
		if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return Enum.valueOf((Class<Enum>) type, cursor.getString(index));
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private static boolean isEmptyId(Object idValue) {
		return idValue == null || ((Number) idValue).longValue() == 0;
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return String.valueOf(value);
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}
}
