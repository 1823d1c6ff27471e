package com.melvovio.tcanalytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's analytics library, which is not to be had here: a view is written to
 * the log instead of being sent.
 */
public class TCAnalytics {

	public static void log(Context context, String path, String extra, String eventid) {
		Log.i("TCAnalytics", "event " + eventid + ": " + path + (extra.length() > 0 ? " " + extra : ""));
	}
}
