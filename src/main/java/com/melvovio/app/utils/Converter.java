package com.melvovio.app.utils;

import android.content.Context;

public class Converter {

	public static int convertDpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
