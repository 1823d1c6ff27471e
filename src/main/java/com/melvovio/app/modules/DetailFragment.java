/*
 * Builds a detail screen for one database row. Subclasses name the table and may override the
 * heading and sub-line, and onCreateView reads the row by the "id" argument and fills the shared
 * speaker_detail layout.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;

/**
 * One row of table by the "id" argument: its name or title, its image (else its initials), a line
 * below and its description.
 */
public abstract class DetailFragment extends BaseFragment {

	/**
	 * The row shown; it is set in onCreateView before name() or sub() run, since both read it.
	 */
	protected TCObject item;

	protected abstract String table();

	/**
	 * Falls back from name to title to an empty string.
	 */
	protected String name() {
		return item.get("name", item.get("title", ""));
	}

	/**
	 * No sub-line by default, so the sub view then gets null text.
	 */
	protected String sub() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.speaker_detail, container, false);
		item = DB.getFirstObject(table(), "id", getArguments().getString("id"));
		// imageurl wins over image; with neither, or an empty value, the initials of the heading
		// stand in.
		String image = item.get("imageurl", item.get("image"));
		if (image != null && !image.equals("")) {
			new FastImageLoader().DisplayImage(image, (ImageView) v.findViewById(R.id.image));
		} else {
			v.findViewById(R.id.image).setVisibility(View.GONE);
			TextView initial = (TextView) v.findViewById(R.id.initial);
			initial.setVisibility(View.VISIBLE);
			initial.setText(Converter.getInitial(name()));
		}
		((TextView) v.findViewById(R.id.name)).setText(Html.fromHtml(name()));
		((TextView) v.findViewById(R.id.sub)).setText(sub());
		// The layout's pager is not used by these detail screens.
		v.findViewById(R.id.viewerpager).setVisibility(View.GONE);
		// description wins over text; with neither, the description and its separator are hidden.
		String description = item.get("description", item.get("text"));
		if (description != null && !description.equals("")) {
			((TextView) v.findViewById(R.id.description)).setText(Html.fromHtml(description));
		} else {
			v.findViewById(R.id.description).setVisibility(View.GONE);
			v.findViewById(R.id.descriptionsep).setVisibility(View.GONE);
		}
		return v;
	}
}
