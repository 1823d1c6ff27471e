/*
 * Holds the texts, image URL and image flag of one row. Its adapter turns a mixed list of these
 * rows and plain Strings into two view types: disabled header cells and rows filled in by getView.
 * Because ArrayAdapter's filter matches on toString, a search looks at the text and the first
 * subtitle. Row images load asynchronously through the adapter's own FastImageLoader.
 */
package com.melvovio.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.List;

/**
 * A list row: a text with two lines below it and an image.
 */
public class TCListObject {

	/**
	 * sub1, sub2 and img may be null. The adapter hides a null or empty subtitle line and treats a
	 * null or empty img as no image.
	 */
	private String id, text, sub1, sub2, img;
	/**
	 * Defaults to true for rows built with the five-argument constructor.
	 */
	private boolean showImage = true;

	public TCListObject(String id, String text, String sub1, String sub2, String img) {
		this.id = id;
		this.text = text;
		this.sub1 = sub1;
		this.sub2 = sub2;
		this.img = img;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String img, boolean showImage) {
		this(id, text, sub1, sub2, img);
		this.showImage = showImage;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getSub1() {
		// Null becomes "" so that toString never prints "null".
		return sub1 == null ? "" : sub1;
	}

	/** What the search bar matches. */
	@Override
	public String toString() {
		// Example: text "Ada" with sub1 null gives "Ada " (with a trailing space).
		return text + " " + getSub1();
	}

	/**
	 * Shows TCListObjects, and Strings as section headers. A row without an image shows
	 * defaultImage, or with defaultImage 1 the initials of its text.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter<Object> {

		/**
		 * A drawable resource id, or 1, which shows the initials of the text instead of an image.
		 */
		private final int defaultImage;
		private final boolean showDefaultImage;
		/**
		 * Affects only rows inflated after setLayout. A recycled convertView keeps the layout it
		 * was created with.
		 */
		private int layout = R.layout.cell_tcobject_square;
		private final FastImageLoader fil = new FastImageLoader();

		public TCListObjectAdapter(List<Object> objects, int defaultImage) {
			this(objects, defaultImage, true);
		}

		public TCListObjectAdapter(List<Object> objects, int defaultImage, boolean showDefaultImage) {
			super(App.act, 0, objects);
			this.defaultImage = defaultImage;
			this.showDefaultImage = showDefaultImage;
		}

		public void setLayout(int layout) {
			this.layout = layout;
		}

		@Override
		public int getViewTypeCount() {
			// Two types, so a recycled header view is never handed to a row, or the reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position) instanceof String ? 1 : 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			if (item instanceof String) {
				TextView header = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.cell_header, parent, false));
				header.setText((String) item);
				return header;
			}
			TCListObject row = (TCListObject) item;
			View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
			((TextView) v.findViewById(R.id.text)).setText(row.text);
			setLine((TextView) v.findViewById(R.id.sub1), row.sub1);
			setLine((TextView) v.findViewById(R.id.sub2), row.sub2);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView initial = (TextView) v.findViewById(R.id.initial);
			// Cleared first because a recycled view may still show the previous row's image or
			// initials.
			icon.setImageDrawable(null);
			initial.setVisibility(View.GONE);
			icon.setVisibility(row.showImage ? View.VISIBLE : View.GONE);
			if (row.img != null && !row.img.equals(""))
				fil.DisplayImage(row.img, icon);
			else if (defaultImage == 1) {
				icon.setVisibility(View.GONE);
				initial.setVisibility(View.VISIBLE);
				initial.setText(Converter.getInitial(row.text));
			} else if (showDefaultImage)
				icon.setImageResource(defaultImage);
			return v;
		}

		private static void setLine(TextView line, String text) {
			// Null or empty hides the line; setText still runs with the same value.
			line.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
			line.setText(text);
		}
	}
}
