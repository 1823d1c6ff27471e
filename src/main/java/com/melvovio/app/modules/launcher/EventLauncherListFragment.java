/*
 * Lists the app's events, ordered numerically by order_value, in a list bound after the activity
 * exists. A tap starts Launcher with type "eventid" and the tapped event's id.
 */
package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

/**
 * The events of a multi-event app; a tap opens that event's launcher.
 */
public class EventLauncherListFragment extends BaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The listview layout must hold android.R.id.list, which setListAdapter looks up.
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each row shows the event's imageurl and name.
		setListAdapter(new LauncherAdapter(getActivity(), DB.getListFromDb("events", "appid", App.id, "order_value +0 ASC"), "imageurl", "name"));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's items are the event rows themselves.
		TCObject event = (TCObject) l.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), Launcher.class);
		intent.putExtra("type", "eventid");
		intent.putExtra("typeid", event.get("id"));
		startActivity(intent);
	}
}
