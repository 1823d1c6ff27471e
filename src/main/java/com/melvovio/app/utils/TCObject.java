package com.melvovio.app.utils;

import java.util.HashMap;

/**
 * One row of the local database: column name to value. NULL columns are not in vars.
 */
public class TCObject {

	public HashMap<String, String> vars = new HashMap<String, String>();

	/** The value, or null when the column is absent. */
	public String get(String key) {
		return vars.get(key);
	}

	/** The value, or defaultValue when the column is absent. */
	public String get(String key, String defaultValue) {
		String value = vars.get(key);
		return value == null ? defaultValue : value;
	}

	/** True when the column is present and not empty. */
	public boolean has(String key) {
		String value = vars.get(key);
		return value != null && !value.equals("");
	}
}
