package com.melvovio.app.utils.usermodule;

import android.content.Context;

import com.melvovio.app.utils.database.DB;

/**
 * The signed-in user kept on the device (the user table). Sign-in itself is a stand-in: nothing in
 * this app signs in; the row is there when a user was signed in before.
 */
public class UserModule {

	public static String getUserId(Context context) {
		return DB.getFirstObject("user").get("id");
	}

	public static String getAttendeeId(Context context) {
		return DB.getFirstObject("user").get("attendeeid");
	}

	public static String getLeadFormId(Context context) {
		return DB.getFirstObject("user").get("leadformid");
	}

	public static boolean isLoggedIn(Context context) {
		return getUserId(context) != null;
	}
}
