/*
 * Maps an entity class onto one SQLite table by reflection. The constructor reads the table name
 * and the storable annotated fields once, and every read or write first calls table(), which
 * creates the table or adds its missing columns the first time a table name is used in the
 * process. All helpers share one SQLiteOpenHelper and its writable database. Writes turn fields
 * into ContentValues, with flags as 0/1. Reads build each entity through its no-argument
 * constructor and fill only the non-null columns. Failures are printed and turned into false, 0 or
 * a short list rather than thrown.
 */
package com.drabeno.service.sqlitedb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;
import com.drabeno.service.managers.DataManager;

/**
 * Stores entities of one class in the local database: the table is the class's
 * {@link TableInfo} name (else the class name), the columns are its {@link FieldInfo} fields of
 * plain types (text, numbers, flags), with id as the row key. Conditions and orderings are SQL
 * text given by the caller.
 */
public class DrabenoDBHelper<T> {

	private static final String DATABASE_NAME = "drabeno.db";
	/**
	 * onUpgrade does nothing, so schema growth relies on table() adding columns rather than on
	 * version steps.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Shared by every helper; made on the first openDatabase call, under the class lock.
	 */
	private static OpenHelper openHelper;
	/** Tables known to exist with all their columns in this process. */
	private static final Set<String> readyTables = new HashSet<String>();

	private final Class<T> entityClass;
	private final String tableName;
	/**
	 * Fixed at construction and including inherited fields; the same list drives create, write and
	 * read, so a field is stored everywhere or nowhere.
	 */
	private final List<Field> columns;
	/**
	 * Dropped by close(); db() fetches it again on the next use.
	 */
	private SQLiteDatabase db;

	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Tables are made when an entity class is first used.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Opens (and on first use creates) the database. */
	public static synchronized SQLiteDatabase openDatabase() {
		// getWritableDatabase hands back the helper's cached database, so repeated calls share one
		// connection.
		if (openHelper == null) {
			openHelper = new OpenHelper(DrabenoApplication.getContext());
		}
		return openHelper.getWritableDatabase();
	}

	public DrabenoDBHelper(Class<T> entityClass) {
		this.entityClass = entityClass;
		TableInfo info = entityClass.getAnnotation(TableInfo.class);
		// Example: a class User without TableInfo gets table "User"; two classes naming the same
		// table share it and its readyTables entry.
		this.tableName = info != null ? info.tableName() : entityClass.getSimpleName();
		this.columns = columnsOf(entityClass);
		this.db = openDatabase();
	}

	private static List<Field> columnsOf(Class<?> c) {
		List<Field> result = new ArrayList<Field>();
		Set<String> names = new HashSet<String>();
		// Walks up to, but not including, Object, so inherited fields such as DrabenoEntity's id
		// become columns. names.add rejects a name already taken lower down, so the most derived
		// field wins.
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getAnnotation(FieldInfo.class) == null
						|| Modifier.isStatic(field.getModifiers())
						|| sqlType(field.getType()) == null || !names.add(field.getName())) {
					continue;
				}
				// Made accessible once here, so later get and set calls on private fields do not
				// throw IllegalAccessException.
				field.setAccessible(true);
				result.add(field);
			}
		}
		return result;
	}

	/** Column type of a field type, or null for types that are not stored. */
	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == long.class || type == short.class || type == boolean.class
				|| type == Integer.class || type == Long.class || type == Short.class
				|| type == Boolean.class) {
			return "INTEGER";
		}
		if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
			return "REAL";
		}
		// Other types, such as lists, dates or nested objects, give null and are skipped by
		// columnsOf even when annotated.
		return null;
	}

	private SQLiteDatabase db() {
		// Covers both close() on this helper and the shared database having been closed.
		if (db == null || !db.isOpen()) {
			db = openDatabase();
		}
		return db;
	}

	/** Makes the table, or adds the columns it lacks. */
	private SQLiteDatabase table() {
		SQLiteDatabase d = db();
		// The lock makes the check, create and mark steps run once per table, even when several
		// helpers start at the same time.
		synchronized (readyTables) {
			// A helper for DrabenoEntity itself makes no table; dropTables uses it to clear every
			// table.
			if (entityClass == DrabenoEntity.class || readyTables.contains(tableName)) {
				return d;
			}
			// id is always the INTEGER AUTOINCREMENT key, whatever the field's type, so the loop
			// leaves it out.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName)
					.append("\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns) {
				if (!f.getName().equals("id")) {
					sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
				}
			}
			d.execSQL(sql.append(")").toString());
			Set<String> existing = new HashSet<String>();
			// CREATE IF NOT EXISTS leaves an existing table as it was, so its real columns are
			// read back to find fields added since.
			Cursor cursor = d.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
			try {
				while (cursor.moveToNext()) {
					existing.add(cursor.getString(cursor.getColumnIndex("name")));
				}
			} finally {
				cursor.close();
			}
			// Columns are only ever added; a column whose field is gone stays, and new rows leave
			// it NULL.
			for (Field f : columns) {
				if (!existing.contains(f.getName())) {
					d.execSQL("ALTER TABLE \"" + tableName + "\" ADD COLUMN \"" + f.getName() + "\" "
							+ sqlType(f.getType()));
				}
			}
			// Marked only after every step succeeded; an exception leaves the table unmarked, so
			// the next call tries again.
			readyTables.add(tableName);
			return d;
		}
	}

	private ContentValues valuesOf(T entity, boolean withId) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field f : columns) {
			// Leaving id out lets SQLite assign the next key.
			if (f.getName().equals("id") && !withId) {
				continue;
			}
			Object v = f.get(entity);
			if (v == null) {
				values.putNull(f.getName());
			} else if (v instanceof Boolean) {
				// Example: true is stored as 1, Short 5 as the long 5, and a float as a double.
				values.put(f.getName(), ((Boolean) v).booleanValue() ? 1 : 0);
			} else if (v instanceof Number) {
				if (v instanceof Double || v instanceof Float) {
					values.put(f.getName(), Double.valueOf(((Number) v).doubleValue()));
				} else {
					values.put(f.getName(), Long.valueOf(((Number) v).longValue()));
				}
			} else {
				// Given sqlType, only String values reach here.
				values.put(f.getName(), v.toString());
			}
		}
		return values;
	}

	private static long idOf(Object entity) {
		// An entity outside DrabenoEntity counts as id 0, so save always inserts it as a new row
		// and its id is never set.
		return entity instanceof DrabenoEntity ? ((DrabenoEntity) entity).id : 0;
	}

	private static void setId(Object entity, long id) {
		if (entity instanceof DrabenoEntity) {
			((DrabenoEntity) entity).id = id;
		}
	}

	/**
	 * Stores the entity: with id 0 as a new row (the entity gets the new id), otherwise as the
	 * row of that id (replacing it).
	 */
	public boolean save(T entity) {
		try {
			SQLiteDatabase d = table();
			long id = idOf(entity);
			// Negative ids are treated like 0.
			if (id <= 0) {
				long row = d.insert(tableName, null, valuesOf(entity, false));
				if (row == -1) {
					return false;
				}
				setId(entity, row);
				return true;
			}
			// Example: an entity with id 7 is inserted as row 7 if none exists; otherwise row 7 is
			// deleted and rewritten whole.
			return d.insertWithOnConflict(tableName, null, valuesOf(entity, true),
					SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores the entity as {@link #save(Object)} does; when its row exists, the columns of the
	 * given personal fields keep their stored values.
	 */
	public boolean save(T entity, DataManager.PersonalField[] keep) {
		// With nothing to keep, or an entity never stored, there is no stored value to protect.
		if (keep == null || keep.length == 0 || idOf(entity) <= 0) {
			return save(entity);
		}
		try {
			SQLiteDatabase d = table();
			ContentValues values = valuesOf(entity, true);
			for (DataManager.PersonalField p : keep) {
				// Example: a PersonalField whose fieldName is "phone" drops that key, so the
				// update leaves the phone column as stored; this relies on fieldName matching the
				// column name.
				values.remove(p.fieldName);
			}
			if (d.update(tableName, values, "id=?", new String[] { String.valueOf(idOf(entity)) }) > 0) {
				return true;
			}
			// No row had that id, so the full save writes every field, including the ones that
			// were to be kept.
			return save(entity);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Adds the entity as a new row (with its id when it has one); false if the row exists. */
	public boolean insert(T entity) {
		try {
			SQLiteDatabase d = table();
			boolean withId = idOf(entity) > 0;
			// A plain insert returns -1 on an id already used, instead of replacing that row.
			long row = d.insert(tableName, null, valuesOf(entity, withId));
			if (row == -1) {
				return false;
			}
			if (!withId) {
				setId(entity, row);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Rewrites the row of the entity's id; false when there is no such row. */
	public boolean update(T entity) {
		try {
			SQLiteDatabase d = table();
			// id is not in the values, so the key itself is never rewritten; id 0 matches no row
			// written by this class.
			return d.update(tableName, valuesOf(entity, false), "id=?",
					new String[] { String.valueOf(idOf(entity)) }) > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Removes the rows matching the condition (its ? take args); an empty condition removes all. */
	public int delete(String where, String... args) {
		try {
			// Example: delete("uid=?", "5") removes the rows with uid 5; delete(null) removes
			// every row and returns how many went.
			return table().delete(tableName, where == null || where.length() == 0 ? null : where,
					args.length == 0 ? null : args);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The rows matching the condition (empty: all), in the given order (empty: as stored), at most
	 * limit of them (0: no limit).
	 */
	public ArrayList<T> query(String where, int limit, String orderBy) {
		ArrayList<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// The condition goes in with no bind arguments, so any values must already be written
			// into its text.
			cursor = table().query(tableName, null,
					where == null || where.length() == 0 ? null : where, null, null, null,
					orderBy == null || orderBy.length() == 0 ? null : orderBy,
					limit > 0 ? String.valueOf(limit) : null);
			while (cursor.moveToNext()) {
				// Needs an accessible no-argument constructor; if it throws, the catch ends the
				// loop and the rows read so far are returned.
				T entity = entityClass.newInstance();
				for (Field f : columns) {
					int index = cursor.getColumnIndex(f.getName());
					// Missing or NULL columns leave the field at the value the constructor gave
					// it.
					if (index < 0 || cursor.isNull(index)) {
						continue;
					}
					Class<?> type = f.getType();
					if (type == String.class) {
						f.set(entity, cursor.getString(index));
					} else if (type == int.class || type == Integer.class) {
						f.set(entity, Integer.valueOf(cursor.getInt(index)));
					} else if (type == long.class || type == Long.class) {
						f.set(entity, Long.valueOf(cursor.getLong(index)));
					} else if (type == short.class || type == Short.class) {
						f.set(entity, Short.valueOf(cursor.getShort(index)));
					} else if (type == boolean.class || type == Boolean.class) {
						// Any nonzero integer reads back as true.
						f.set(entity, Boolean.valueOf(cursor.getLong(index) != 0));
					} else if (type == double.class || type == Double.class) {
						f.set(entity, Double.valueOf(cursor.getDouble(index)));
					} else if (type == float.class || type == Float.class) {
						f.set(entity, Float.valueOf(cursor.getFloat(index)));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Drops the table of this class; for DrabenoEntity itself, the tables of all entities.
	 */
	public void dropTables() {
		SQLiteDatabase d = db();
		synchronized (readyTables) {
			if (entityClass == DrabenoEntity.class) {
				List<String> names = new ArrayList<String>();
				// Table names are gathered first and dropped only after the cursor is closed.
				Cursor cursor = d.rawQuery(
						"SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'",
						null);
				try {
					while (cursor.moveToNext()) {
						names.add(cursor.getString(0));
					}
				} finally {
					cursor.close();
				}
				for (String name : names) {
					d.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
				}
				// Clearing the marks makes the next use of each class create its table again.
				readyTables.clear();
			} else {
				d.execSQL("DROP TABLE IF EXISTS \"" + tableName + "\"");
				readyTables.remove(tableName);
			}
		}
	}

	/** Releases this helper; the shared database stays open for the others. */
	public void close() {
		// A later call on this helper still works, because db() fetches the shared database again.
		db = null;
	}
}
