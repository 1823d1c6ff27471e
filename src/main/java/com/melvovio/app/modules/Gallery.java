/*
 * Builds a vertical scroll of images in code, one ImageView per URL, each filled by one shared
 * loader.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvovio.app.utils.images.FastImageLoader;

/**
 * Shows the images of the "urls" extra (comma-separated), one below the other.
 */
public class Gallery extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scroll = new ScrollView(this);
		LinearLayout images = new LinearLayout(this);
		images.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(images);
		FastImageLoader fil = new FastImageLoader();
		// The "urls" extra must be present; "a.jpg, b.jpg" gives two images, with each URL trimmed
		// of spaces.
		for (String url : getIntent().getStringExtra("urls").split(",")) {
			ImageView image = new ImageView(this);
			// Lets each image's height follow its picture's aspect ratio.
			image.setAdjustViewBounds(true);
			images.addView(image);
			fil.DisplayImage(url.trim(), image);
		}
		setContentView(scroll);
	}
}
