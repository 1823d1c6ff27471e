package com.melvovio.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list row in a layout of its own: texts and image URLs by view id, and an icon (R.id.icon).
 */
public class TCListObject2 {

	public String id, img, html;
	public Date time;
	public int celLayout;
	public Map<Integer, String> params = new HashMap<Integer, String>();
	public Map<Integer, String> imgs = new HashMap<Integer, String>();

	public static class TCListObjectAdapter2 extends ArrayAdapter<TCListObject2> {

		private final FastImageLoader fil = new FastImageLoader();

		public TCListObjectAdapter2(List<TCListObject2> objects) {
			super(App.act, 0, objects);
		}

		/** Each row in a new view of its layout, so that no text of another row stays. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCListObject2 row = getItem(position);
			View v = LayoutInflater.from(getContext()).inflate(row.celLayout, parent, false);
			for (Map.Entry<Integer, String> param : row.params.entrySet())
				((TextView) v.findViewById(param.getKey())).setText(param.getValue());
			for (Map.Entry<Integer, String> image : row.imgs.entrySet())
				fil.DisplayImage(image.getValue(), (ImageView) v.findViewById(image.getKey()));
			fil.DisplayImage(row.img, (ImageView) v.findViewById(R.id.icon));
			return v;
		}
	}
}
