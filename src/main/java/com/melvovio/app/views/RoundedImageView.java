/*
 * Passes each of the three standard view constructors to the library's rounded image view, so the
 * class can be built in code and inflated from XML, with or without a default style.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An image in a rounded frame.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
