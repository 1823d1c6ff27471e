package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvovio.app.utils.database.DB;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores the server's data in the local database. The data is a JSON object of tables, each an
 * array of rows; every table present is replaced: all of it for the app's data, the event's rows
 * for an event's data.
 */
public class AppParser {

	public AppParser(Context context) {
	}

	public boolean parseGetApp(InputStream is) {
		return parseGetEvent(is, null);
	}

	public boolean parseGetEvent(InputStream is, String eventid) {
		if (is == null)
			return false;
		SQLiteDatabase db = DB.getDatabase();
		try {
			JSONObject data = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next());
			db.beginTransaction();
			Iterator<String> tables = data.keys();
			while (tables.hasNext()) {
				String table = tables.next();
				if (eventid != null && hasColumn(db, table, "eventid"))
					db.delete(table, "eventid == ?", new String[] { eventid });
				else
					db.delete(table, null, null);
				JSONArray rows = data.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues cv = new ContentValues();
					Iterator<String> columns = row.keys();
					while (columns.hasNext()) {
						String column = columns.next();
						cv.put(column, row.getString(column));
					}
					db.insert(table, null, cv);
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (db.inTransaction())
				db.endTransaction();
		}
	}

	private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
		Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		boolean has = c.getColumnIndex(column) >= 0;
		c.close();
		return has;
	}
}
