package com.melvovio.app.utils;

import com.melvovio.app.utils.database.DB;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's modules: a launcher's moduletypeid says which module it opens.
 */
public class ModuleUtil {

	public static final String TABLE_NEWS = "news";
	public static final String TABLE_NOTES = "note";
	public static final String TABLE_SESSIONS = "sessions";
	public static final String TABLE_EXHIBITORS = "exhibitors";
	public static final String TABLE_CATALOG = "catalog";
	public static final String TABLE_ATTENDEES = "attendees";
	public static final String LAUNCHER_MY_PROFILE = "myprofile";

	/** Module type ids by the table or key that names the module. */
	private static final Map<String, String> MODULE_TYPES = new HashMap<String, String>();
	static {
		MODULE_TYPES.put(TABLE_NEWS, "1");
		MODULE_TYPES.put(TABLE_EXHIBITORS, "2");
		MODULE_TYPES.put(TABLE_SESSIONS, "10");
		MODULE_TYPES.put(TABLE_ATTENDEES, "14");
		MODULE_TYPES.put(TABLE_CATALOG, "15");
		MODULE_TYPES.put(TABLE_NOTES, "35");
		MODULE_TYPES.put(LAUNCHER_MY_PROFILE, "45");
	}

	public static String getModuleTypeId(String key) {
		return MODULE_TYPES.get(key);
	}

	public static boolean hasModule(String key) {
		return DB.getSize("launchers", "moduletypeid", getModuleTypeId(key)) > 0;
	}

	/** The title of the event's launcher of the module that table names; null when it has none. */
	public static String getTitleByModuleType(String table, String eventid) {
		for (TCObject launcher : DB.getListFromDb("launchers", "eventid", eventid, "order_value +0 ASC")) {
			if (getModuleTypeId(table).equals(launcher.get("moduletypeid")))
				return launcher.get("title");
		}
		return null;
	}

	/** Whether a launcher of the module's type for typeid (its event, else venue, else app) offers sharing. */
	public static boolean hasSocialShareForModule(String table, String typeid) {
		for (TCObject launcher : DB.getListFromDb("launchers", "moduletypeid", getModuleTypeId(table))) {
			if ("1".equals(launcher.get("socialshare")) && typeid.equals(launcher.get("eventid", launcher.get("venueid", launcher.get("appid")))))
				return true;
		}
		return false;
	}
}
