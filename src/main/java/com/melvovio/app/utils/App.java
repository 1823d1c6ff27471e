package com.melvovio.app.utils;

import android.app.Activity;

/**
 * The app being shown: its id and type from the app's data, whether it runs on a tablet, and the
 * activity in front.
 */
public class App {
	public static String id;
	public static String typeid = "";
	public static boolean tablet;
	public static Activity act;
}
