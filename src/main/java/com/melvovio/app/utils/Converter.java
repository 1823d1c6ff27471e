package com.melvovio.app.utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

public class Converter {

	public static int convertDpToPixel(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** How long ago the date was: "5 minutes ago", "2 days ago", or its date when older than a week. */
	public static String dateToTimeAgo(Date date) {
		return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
	}

	/** The same for a time as new Date(String) reads it ("Mon, 14 Dec 2026 09:00:00 +0000"). */
	@SuppressWarnings("deprecation")
	public static String timeToTimeAgo(String time) {
		return dateToTimeAgo(new Date(time));
	}

	/** The upper-cased first letters of the first two words: "Ann lee" gives "AL". */
	public static String getInitial(String name) {
		String initials = "";
		for (String word : name.trim().split("\\s+")) {
			if (word.length() > 0 && initials.length() < 2)
				initials += word.substring(0, 1);
		}
		return initials.toUpperCase();
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
