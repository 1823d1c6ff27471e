/*
 * Serves one ImageView page per URL to a ViewPager. Images load through a single FastImageLoader
 * shared by all pages. The constructor adds one dot per URL to the dots layout, and setPrimaryItem
 * colours them so that only the current page's dot is dark.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvovio.app.utils.images.FastImageLoader;

import java.util.List;

/**
 * The pages of a detail screen's images, with a dot per image in the indicator layout; the dot of
 * the page shown is dark.
 */
public class DetailImageViewpagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> urls;
	private final LinearLayout dots;
	private final ImageView.ScaleType scaleType;
	/**
	 * Shared by all pages instead of being created once per page.
	 */
	private final FastImageLoader fil = new FastImageLoader();

	public DetailImageViewpagerAdapter(Context context, List<String> urls, LinearLayout dots, ImageView.ScaleType scaleType) {
		this.context = context;
		this.urls = urls;
		this.dots = dots;
		this.scaleType = scaleType;
		// Each dot is 8dp square, with 4dp of margin on every side, so the centres of neighbouring
		// dots are 16dp apart.
		int size = Converter.convertDpToPixel(8, context);
		// No dots are added for zero or one image, so setPrimaryItem then has nothing to colour.
		for (int i = 0; urls.size() > 1 && i < urls.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			dots.addView(new View(context), params);
		}
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object returned by instantiateItem is the ImageView itself, so an identity
		// check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(scaleType);
		fil.DisplayImage(urls.get(position), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Runs whenever the pager sets its current page, so with 3 images on page 1, dot 1 turns
		// dark and dots 0 and 2 turn light.
		for (int i = 0; i < dots.getChildCount(); i++)
			dots.getChildAt(i).setBackgroundColor(i == position ? 0xFF616161 : 0xFFBDBDBD);
	}
}
