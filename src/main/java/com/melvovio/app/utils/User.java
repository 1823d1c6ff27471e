package com.melvovio.app.utils;

import android.content.Context;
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
	 * the device's language when the event or app offers it, else the first one it offers, else
	 * English.
	 */
	public static String getLanguage(Context context, String eventid) {
		String chosen = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(eventid + "language", null);
		if (chosen != null)
			return chosen;
		List<TCObject> languages = DB.getListFromDb("eventlanguages", "eventid", eventid);
		if (languages.isEmpty())
			languages = DB.getListFromDb("languages");
		String device = Locale.getDefault().getLanguage();
		for (TCObject language : languages) {
			if (device.equals(language.get("language")))
				return device;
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
