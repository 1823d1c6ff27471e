package com.melvovio.app.modules.conferencebag.util;

import android.content.Context;

import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;

/**
 * The favourites of an event (favoritesv2 rows) as list rows.
 */
public class FavoriteV2DBHelper {

	/** Ids "table:id", or "other" with the scanned code (a URL) as text; deleted rows left out. */
	public static ArrayList<Object> getListItems(Context context, String eventid) {
		ArrayList<Object> items = new ArrayList<Object>();
		for (TCObject row : DB.getListFromDb("favoritesv2", "isDeleted != '1' AND eventid", eventid, "id")) {
			String table = row.get("table_value");
			items.add(table.equals("other") ? new TCListObject("other", row.get("tableid"), null, null, null)
					: item(table, row.get("tableid"), table + ":" + row.get("tableid")));
		}
		return items;
	}

	/** The row of table by id as a list row: its name (a link's URL), description and image. */
	public static TCListObject item(String table, String id, String listId) {
		TCObject o = DB.getFirstObject(table, "id", id);
		String name = (o.has("firstname") ? o.get("firstname") + " " : "") + o.get("name", o.get("extra"));
		return new TCListObject(listId, name, o.get("description"), null, o.get("imageurl"));
	}
}
