/*
 * Adapts rows of any table to the square cell layout, reading image and title from the columns
 * given at construction, so that events and launchers can share it.
 */
package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.List;

/**
 * Rows with an image and a title, as the launcher screens show them.
 */
class LauncherAdapter extends ArrayAdapter<TCObject> {

	private final String imageColumn, titleColumn;
	/**
	 * One loader serves all cells of this adapter.
	 */
	private final FastImageLoader fil = new FastImageLoader();

	LauncherAdapter(Context context, List<TCObject> objects, String imageColumn, String titleColumn) {
		// Resource 0 is passed since getView inflates its own layout.
		super(context, 0, objects);
		this.imageColumn = imageColumn;
		this.titleColumn = titleColumn;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TCObject ob = getItem(position);
		View v = convertView;
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(R.layout.cell_tcobject_square, parent, false);
		// Hidden on every bind, as recycled cells come back with their earlier state.
		v.findViewById(R.id.sub1).setVisibility(View.GONE);
		v.findViewById(R.id.sub2).setVisibility(View.GONE);
		fil.DisplayImage(ob.get(imageColumn), (ImageView) v.findViewById(R.id.icon));
		TextView title = (TextView) v.findViewById(R.id.text);
		title.setText(ob.get(titleColumn));
		// The title colour is read from LO under launcherTextColor.
		title.setTextColor(LO.getLo("launcherTextColor"));
		return v;
	}
}
