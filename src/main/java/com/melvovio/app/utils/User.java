package com.melvovio.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.melvovio.app.utils.database.DB;

import java.util.List;
import java.util.Locale;

/**
 * The user's choices kept on the device.
 */
public class User {

	private static final String PREFS = "user";

	/**
	 * The language chosen for the event (or for the app when eventid is null); without a choice
	 * the app's choice, else the device's language, when the event or app offers it, else the
	 * first one it offers, else English.
	 */
	public static String getLanguage(Context context, String eventid) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String chosen = prefs.getString(eventid + "language", null);
		if (chosen != null)
			return chosen;
		List<TCObject> languages = DB.getListFromDb("eventlanguages", "eventid", eventid);
		if (languages.isEmpty())
			languages = DB.getListFromDb("languages");
		// An event without a choice of its own follows the app's choice (key "nulllanguage").
		for (String preferred : new String[] { prefs.getString(null + "language", null), Locale.getDefault().getLanguage() }) {
			for (TCObject language : languages) {
				if (language.get("language", "").equals(preferred))
					return preferred;
			}
		}
		return languages.isEmpty() ? "en" : languages.get(0).get("language", "en");
	}

	public static void setPref(Context context, String key, String value) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(App.act.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
