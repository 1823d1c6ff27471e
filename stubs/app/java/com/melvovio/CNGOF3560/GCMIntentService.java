package com.melvovio.CNGOF3560;

import android.content.Context;

/**
 * Stand-in for the push registration (a push service is not to be had here): the device's
 * registration id is a fixed local one.
 */
public class GCMIntentService {

	public static String getRegid(Context context) {
		return "local-" + context.getPackageName();
	}
}
