package com.melvovio.app.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.utils.database.DB;

public class UI {

	/** Gives every text below the view the font family that the app's look names, if any. */
	public static void setFont(ViewGroup view) {
		String family = DB.getFirstObject("lo", "key", "font").get("value");
		if (family == null)
			return;
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof ViewGroup)
				setFont((ViewGroup) child);
			else if (child instanceof TextView) {
				Typeface old = ((TextView) child).getTypeface();
				((TextView) child).setTypeface(Typeface.create(family, old == null ? Typeface.NORMAL : old.getStyle()));
			}
		}
	}

	/** The drawable painted in color. */
	public static Drawable getColorOverlay(int drawableId, int color) {
		Drawable drawable = ContextCompat.getDrawable(App.act, drawableId).mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		return drawable;
	}

	/** A cell's background: white, grey while pressed. */
	public static Drawable getBackground() {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.LTGRAY));
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		return background;
	}
}
