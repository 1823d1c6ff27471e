package com.melvovio.app.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Stand-in for the ad service, which is not rebuilt here: ads are asked for by a path that names
 * the module, the view and the object, and none are shown.
 */
public class AdHelper {

	public static void showAds(Activity act, String path) {
	}

	public static void showAds(Fragment fragment, String path) {
	}

	public static String buildPath(String moduletypeid, String view, String id) {
		return moduletypeid + "/" + view + (id == null ? "" : "/" + id);
	}
}
