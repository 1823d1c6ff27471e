package com.melvovio.app.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.Cell;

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

	public static Cell addCell(View view, String text) {
		return addCell(view, text, null, null);
	}

	/** Adds a cell to the view's R.id.container; a tap on it calls listener. */
	public static Cell addCell(View view, String text, View.OnClickListener listener, Drawable icon) {
		Cell cell = new Cell(view.getContext(), text, icon);
		if (listener != null)
			cell.setOnClickListener(listener);
		((ViewGroup) view.findViewById(R.id.container)).addView(cell);
		return cell;
	}

	/** A cell for each of the object's metavalues that is not an image: "name: value". */
	public static void AddMetaData(Fragment fragment, String parentType, String id, View view) {
		for (TCObject meta : DB.getListFromDb("metavalues", "parentId", id)) {
			if (parentType.equals(meta.get("parentType")) && !"image".equals(meta.get("type")))
				addCell(view, meta.get("name", "") + ": " + meta.get("value", ""));
		}
	}
}
