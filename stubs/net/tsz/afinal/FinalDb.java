// Small stand-in for the afinal library's FinalDb (net.tsz.afinal), written for this app: a store on
// Android's SQLite with one table per entity class and one column per field.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The table is named by @Table, else by the class's simple name; an "id" field is the
 * autoincrement key. Tables are made on first use; a new database version drops them all.
 * The where strings are the callers' SQL, passed on as the WHERE clause.
 */
public class FinalDb {
	private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class,
			Integer.class, long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class,
			double.class, Double.class);
	private static final HashMap<String, FinalDb> dbs = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final boolean debug;
	private final HashSet<String> made = new HashSet<String>();

	private FinalDb(Context context, String dbName, boolean isDebug, int dbVersion) {
		debug = isDebug;
		db = new SQLiteOpenHelper(context, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase d) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				dropAll(d);
			}

			@Override
			public void onDowngrade(SQLiteDatabase d, int oldVersion, int newVersion) {
				dropAll(d);
			}
		}.getWritableDatabase();
	}

	/** One instance per database file. */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion) {
		String path = context.getDatabasePath(dbName).getAbsolutePath();
		FinalDb f = dbs.get(path);
		if (f == null || !f.db.isOpen()) {
			f = new FinalDb(context.getApplicationContext(), dbName, isDebug, dbVersion);
			dbs.put(path, f);
		}
		return f;
	}

	private static void dropAll(SQLiteDatabase d) {
		List<String> names = new ArrayList<String>();
		Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		for (String n : names)
			d.execSQL("DROP TABLE IF EXISTS \"" + n + "\"");
	}

	/**
	 * Writes the new row id back into the entity's id field; afinal's save leaves the entity
	 * untouched, and its saveBindId is the call that does this.
	 */
	public void save(Object entity) {
		Class<?> c = entity.getClass();
		long rowId = db.insertOrThrow(table(c), null, values(entity));
		for (Field f : fields(c))
			if (f.getName().equals("id"))
				set(f, entity, f.getType() == long.class || f.getType() == Long.class ? (Object) rowId : (Object) (int) rowId);
	}

	public void update(Object entity, String where) {
		log(where);
		db.update(table(entity.getClass()), values(entity), where, null);
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		log(where);
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		log(where);
		List<T> list = new ArrayList<T>();
		Cursor cur = db.query(table(clazz), null, where, null, null, null, null);
		try {
			while (cur.moveToNext()) {
				T o = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cur.getColumnIndex(f.getName());
					if (i < 0 || cur.isNull(i))
						continue;
					Class<?> t = f.getType();
					if (t == String.class)
						set(f, o, cur.getString(i));
					else if (t == int.class || t == Integer.class)
						set(f, o, cur.getInt(i));
					else if (t == long.class || t == Long.class)
						set(f, o, cur.getLong(i));
					else if (t == boolean.class || t == Boolean.class)
						set(f, o, cur.getInt(i) != 0);
					else if (t == float.class || t == Float.class)
						set(f, o, cur.getFloat(i));
					else
						set(f, o, cur.getDouble(i));
				}
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cur.close();
		}
		return list;
	}

	/** The quoted table name of the class; the table is made on first use. */
	private String table(Class<?> c) {
		Table t = c.getAnnotation(Table.class);
		// Without @Table this uses the simple class name, whereas afinal uses the full class name
		// with dots turned into underscores, so the two pick different tables for the same class.
		String name = "\"" + (t != null ? t.name() : c.getSimpleName()) + "\"";
		if (made.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			for (Field f : fields(c)) {
				Class<?> ft = f.getType();
				// Only a field named id becomes the key here; afinal also takes a field marked @Id
				// or one named _id.
				sql.append('"').append(f.getName()).append("\" ").append(f.getName().equals("id")
						? "INTEGER PRIMARY KEY AUTOINCREMENT" : ft == String.class ? "TEXT"
						: ft == float.class || ft == Float.class || ft == double.class || ft == Double.class
						? "REAL" : "INTEGER").append(", ");
			}
			sql.setLength(sql.length() - 2);
			log(sql.append(')').toString());
			db.execSQL(sql.toString());
		}
		return name;
	}

	/** The stored fields: non-static fields of a string, number or boolean type. */
	private static List<Field> fields(Class<?> c) {
		List<Field> list = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Date fields are left out here, whereas afinal also stores java.util.Date fields.
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || !TYPES.contains(f.getType()))
					continue;
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	/** Every stored field but the key. */
	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				String k = f.getName();
				Object v = f.get(entity);
				if (k.equals("id"))
					continue;
				if (v == null)
					cv.putNull(k);
				else if (v instanceof Boolean)
					cv.put(k, (Boolean) v ? 1 : 0);
				else if (v instanceof Float || v instanceof Double)
					cv.put(k, ((Number) v).doubleValue());
				else if (v instanceof Number)
					cv.put(k, ((Number) v).longValue());
				else
					cv.put(k, v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static void set(Field f, Object o, Object v) {
		try {
			f.set(o, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private void log(String sql) {
		if (debug)
			Log.d("FinalDb", sql);
	}
}
