// Stand-in for the ActiveAndroid ORM (com.activeandroid), which can't be had here: a small
// replacement over android.database.sqlite. This class maps one Model subclass to its table and
// does all the SQL (not part of the library's API: Model and the query classes use it).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The table of one Model subclass: its name, its @Column fields and the SQL over them. */
public final class TableInfo<T extends Model> {

	private static final String ID = "Id";

	private static final Map<Class<?>, TableInfo<?>> sTables = new ConcurrentHashMap<>();

	private final String mName;
	private final Constructor<T> mConstructor;
	private final List<Field> mFields = new ArrayList<>();
	private final String mCreateSql;

	@SuppressWarnings("unchecked")
	public static <T extends Model> TableInfo<T> of(Class<T> type) {
		return (TableInfo<T>) sTables.computeIfAbsent(type, key -> new TableInfo<>(type));
	}

	private TableInfo(Class<T> type) {
		Table table = type.getAnnotation(Table.class);
		if (table == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Table");
		}
		mName = table.name();
		try {
			mConstructor = type.getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(type.getName() + " has no no-arg constructor", e);
		}
		mConstructor.setAccessible(true);

		// Superclass columns first, then each subclass's in declaration order.
		List<Class<?>> hierarchy = new ArrayList<>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(mName)
				.append("\" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				Column column = field.getAnnotation(Column.class);
				if (column == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				mFields.add(field);
				sql.append(", \"").append(column.name()).append("\" ").append(sqlType(field));
				if (column.unique()) {
					sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
				}
			}
		}
		mCreateSql = sql.append(")").toString();
	}

	private static String sqlType(Field field) {
		Class<?> type = field.getType();
		if (type == String.class) {
			return "TEXT";
		} else if (type == double.class) {
			return "REAL";
		} else if (type == int.class || type == long.class || type == boolean.class
				|| Model.class.isAssignableFrom(type)) {
			return "INTEGER";
		}
		// Only String, double, int, long, boolean and Model fields are mapped; float, boxed
		// numbers, enums and other types throw here, unlike ActiveAndroid, which stores these as
		// well.
		throw new IllegalArgumentException("Unsupported @Column type " + type.getName() + " of "
				+ field.getDeclaringClass().getName() + "." + field.getName());
	}

	String getName() {
		return mName;
	}

	String getCreateSql() {
		return mCreateSql;
	}

	/** Rows matching the clause (all rows when it is null), in Id order. */
	public List<T> select(String where, String[] args) {
		SQLiteDatabase db = ActiveAndroid.database(this);
		List<T> rows = new ArrayList<>();
		Cursor cursor = db.query("\"" + mName + "\"", null, where, args, null, null, ID);
		try {
			while (cursor.moveToNext()) {
				rows.add(load(cursor));
			}
		} finally {
			cursor.close();
		}
		return rows;
	}

	/** Deletes every row. */
	public void deleteAll() {
		ActiveAndroid.database(this).delete("\"" + mName + "\"", null, null);
	}

	/** Inserts the model's row the first time, updates it afterwards. */
	void save(Model model) {
		SQLiteDatabase db = ActiveAndroid.database(this);
		ContentValues values = new ContentValues();
		try {
			for (Field field : mFields) {
				put(values, field, field.get(model));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = "\"" + mName + "\"";
		// Unlike ActiveAndroid, whose save updates whenever the model already has an Id, a row
		// that is gone is inserted again here under the same Id; a failed insert throws, where the
		// library's insert returns -1.
		if (model.mId != null && db.update(table, values, ID + " = ?",
				new String[] { String.valueOf(model.mId) }) > 0) {
			return;
		}
		// First save, or the row has since been deleted: (re)insert it.
		if (model.mId != null) {
			values.put(ID, model.mId);
		}
		model.mId = db.insertOrThrow(table, null, values);
	}

	void delete(Model model) {
		if (model.mId != null) {
			ActiveAndroid.database(this).delete("\"" + mName + "\"", ID + " = ?",
					new String[] { String.valueOf(model.mId) });
			model.mId = null;
		}
	}

	private static void put(ContentValues values, Field field, Object value) {
		String name = field.getAnnotation(Column.class).name();
		if (value == null) {
			values.putNull(name);
		} else if (value instanceof String) {
			values.put(name, (String) value);
		} else if (value instanceof Integer) {
			values.put(name, (Integer) value);
		} else if (value instanceof Long) {
			values.put(name, (Long) value);
		} else if (value instanceof Double) {
			values.put(name, (Double) value);
		} else if (value instanceof Boolean) {
			values.put(name, ((Boolean) value) ? 1 : 0);
		} else {
			Model reference = (Model) value;
			if (reference.mId == null) {
				throw new IllegalStateException("Save the " + reference.getClass().getName()
						+ " in " + field.getDeclaringClass().getName() + "." + field.getName()
						+ " before the model that refers to it");
			}
			values.put(name, reference.mId);
		}
	}

	private T load(Cursor cursor) {
		T model;
		try {
			model = mConstructor.newInstance();
			model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
			for (Field field : mFields) {
				int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
				if (cursor.isNull(index)) {
					if (!field.getType().isPrimitive()) {
						field.set(model, null);
					}
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(model, cursor.getString(index));
				} else if (type == int.class) {
					field.setInt(model, cursor.getInt(index));
				} else if (type == long.class) {
					field.setLong(model, cursor.getLong(index));
				} else if (type == double.class) {
					field.setDouble(model, cursor.getDouble(index));
				} else if (type == boolean.class) {
					field.setBoolean(model, cursor.getInt(index) != 0);
				} else {
					field.set(model, loadReference(type.asSubclass(Model.class), cursor.getLong(index)));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load a row of " + mName, e);
		}
		return model;
	}

	/** The referenced row, or null when it no longer exists. */
	private static <R extends Model> R loadReference(Class<R> type, long id) {
		List<R> rows = of(type).select(ID + " = ?", new String[] { String.valueOf(id) });
		return rows.isEmpty() ? null : rows.get(0);
	}
}
