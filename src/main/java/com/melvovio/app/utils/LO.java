package com.melvovio.app.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;

/**
 * The app's look, from the lo table of its data: colours as "#RRGGBB" and images as URLs.
 */
public class LO {

	/** The colour of key; black when the app's data has none. */
	public static int getLo(String key) {
		String value = DB.getFirstObject("lo", "key", key).get("value");
		return value == null ? Color.BLACK : Color.parseColor(value);
	}

	/** The image of key, or null when the app has no such image. */
	public static Drawable getLoDrawable(String key) {
		String url = DB.getFirstObject("lo", "key", key).get("value");
		if (url == null)
			return null;
		Bitmap bitmap = new FastImageLoader().getBitmap(url);
		return bitmap == null ? null : new BitmapDrawable(App.act.getResources(), bitmap);
	}

	/** The navigation bar's background: its image, or else its colour. */
	public static Bitmap getNavbarBackground(Activity act) {
		Drawable image = getLoDrawable("navbarImage");
		if (image != null)
			return ((BitmapDrawable) image).getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(getLo("navbarColor"));
		return bitmap;
	}
}
