/*
 * Lays out a horizontal row in code: 12dp padding on every side, vertically centred children, an
 * optional icon, then the text in a fixed dark colour.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.utils.Converter;

/**
 * A row of a detail screen: an optional icon and a text.
 */
public class Cell extends LinearLayout {

	public Cell(Context context, String text, Drawable icon) {
		super(context);
		// Pixels for 12dp, reused as the gap after the icon.
		int padding = Converter.convertDpToPixel(12, context);
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER_VERTICAL);
		if (icon != null) {
			ImageView image = new ImageView(context);
			image.setImageDrawable(icon);
			image.setPadding(0, 0, padding, 0);
			// The 36dp width includes the 12dp right padding, which leaves 24dp for the image, as
			// wide as it is tall.
			addView(image, new LayoutParams(Converter.convertDpToPixel(36, context), Converter.convertDpToPixel(24, context)));
		}
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(0xFF212121);
		addView(textView);
	}
}
