/*
 * Keeps one process-wide SQLiteDatabase handle, and open must set it before any other call. The
 * query helpers paste table, column and ordering text into SQL and bind only the compared value.
 * Every read turns its cursor into TCObjects through toList, which closes the cursor. The
 * single-row getters return an empty TCObject when nothing matches, so callers can call get on the
 * result without a null check.
 */
package com.melvovio.app.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.TCObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The local SQLite database, made from the schema in res/raw/schema.sql. A column argument may
 * end an SQL expression ("deleted == '0' AND barcode"): the value is compared to it as a bound
 * parameter.
 */
public class DB {

	/**
	 * Null until open runs; every other method uses it directly.
	 */
	private static SQLiteDatabase db;

	public static void open(final Context context) {
		// Calling open again closes the previous handle and replaces it.
		if (db != null)
			db.close();
		// The version stays 1 and onUpgrade is empty, so the schema runs only when the database
		// file is first created.
		db = new SQLiteOpenHelper(context, "app.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase database) {
				InputStream in = context.getResources().openRawResource(R.raw.schema);
				// Statements are split on every ';', so a statement in the schema cannot contain a
				// semicolon of its own.
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";");
				while (scanner.hasNext()) {
					String statement = scanner.next().trim();
					// Skips the blank piece after the last ';' and any blank piece between
					// semicolons.
					if (statement.length() > 0)
						database.execSQL(statement);
				}
				scanner.close();
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static SQLiteDatabase getDatabase() {
		return db;
	}

	public static TCObject getFirstObject(String table) {
		return first(getQueryFromDb("SELECT * FROM " + table + " LIMIT 1"));
	}

	public static TCObject getFirstObject(String table, String orderBy) {
		return first(getQueryFromDb("SELECT * FROM " + table + " ORDER BY " + orderBy + " LIMIT 1"));
	}

	public static TCObject getFirstObject(String table, String column, String value) {
		// The value is bound as a parameter; the column text becomes the end of the WHERE
		// expression.
		return first(query("SELECT * FROM " + table + " WHERE " + column + " == ? LIMIT 1", value));
	}

	public static List<TCObject> getListFromDb(String table) {
		return getQueryFromDb("SELECT * FROM " + table);
	}

	public static List<TCObject> getListFromDb(String table, String column, String value) {
		return query("SELECT * FROM " + table + " WHERE " + column + " == ?", value);
	}

	public static List<TCObject> getListFromDb(String table, String column, String value, String orderBy) {
		return query("SELECT * FROM " + table + " WHERE " + column + " == ? ORDER BY " + orderBy, value);
	}

	/**
	 * Takes raw SQL with no bound arguments; callers must build it in full.
	 */
	public static List<TCObject> getQueryFromDb(String sql) {
		return toList(db.rawQuery(sql, null));
	}

	public static int getSize(String table) {
		return count("SELECT COUNT(*) FROM " + table, null);
	}

	public static int getSize(String table, String column, String value) {
		// String.valueOf turns a null value into the text "null", which matches that text, not SQL
		// NULL. query does the same.
		return count("SELECT COUNT(*) FROM " + table + " WHERE " + column + " == ?", String.valueOf(value));
	}

	public static long insert(String table, ContentValues cv) {
		return db.insert(table, null, cv);
	}

	public static int update(String table, ContentValues cv, String where) {
		return db.update(table, cv, where, null);
	}

	public static int remove(String table, String column, String value) {
		return db.delete(table, column + " == ?", new String[] { value });
	}

	/** Clears every table: the user, the app's data and what was kept of it. */
	public static void logout() {
		// Lists user tables, leaving out android_metadata and SQLite's internal ones. Rows are
		// deleted but the tables remain.
		for (TCObject table : getQueryFromDb("SELECT name FROM sqlite_master WHERE type == 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'"))
			db.delete(table.get("name"), null, null);
	}

	private static List<TCObject> query(String sql, String value) {
		return toList(db.rawQuery(sql, new String[] { String.valueOf(value) }));
	}

	private static int count(String sql, String value) {
		// A null value means the SQL has no placeholder to bind.
		Cursor c = db.rawQuery(sql, value == null ? null : new String[] { value });
		try {
			// 0 when the query returns no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private static TCObject first(List<TCObject> list) {
		// An empty TCObject, so get returns null and has returns false.
		return list.isEmpty() ? new TCObject() : list.get(0);
	}

	private static List<TCObject> toList(Cursor c) {
		List<TCObject> list = new ArrayList<TCObject>();
		while (c.moveToNext()) {
			TCObject object = new TCObject();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// NULL columns are left out, which is what makes TCObject.get return null for
				// them.
				if (!c.isNull(i))
					object.vars.put(c.getColumnName(i), c.getString(i));
			}
			list.add(object);
		}
		c.close();
		return list;
	}
}
