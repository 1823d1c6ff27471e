package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Asks the scanner for a code; the result reaches the fragment with request code 1612 and the code
 * as the "SCAN_RESULT" extra.
 */
public class IntentIntegrator {

	public static final int REQUEST_CODE = 1612;

	public static void initiateScan(Fragment fragment, Activity act) {
		Navigation.openForResult(act, new Intent(), Navigation.SCAN, "", REQUEST_CODE);
	}
}
