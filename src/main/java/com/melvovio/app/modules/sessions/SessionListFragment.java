/*
 * Lists an event's sessions, each row showing name, time range, location and image. When a
 * speakerid argument is present, it first collects that speaker's session ids from speaker_session
 * and keeps only the sessions among them. A tap passes the row's id to the session detail screen.
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * The sessions of "eventid" by start time, only those of the "speakerid" speaker when given; a tap
 * opens the session.
 */
public class SessionListFragment extends BaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When speakerid is absent, the link query still runs, but its result is never consulted,
		// because the check below short-circuits on null.
		String speakerid = getArguments().getString("speakerid");
		List<String> ids = new ArrayList<String>();
		for (TCObject link : DB.getListFromDb("speaker_session", "speakerid", speakerid))
			ids.add(link.get("sessionid"));
		List<Object> rows = new ArrayList<Object>();
		// Sorting is on the stored starttime text, so the order matches time order only when that
		// text sorts the same way.
		for (TCObject session : DB.getListFromDb("sessions", "eventid", getArguments().getString("eventid"), "starttime ASC")) {
			// ids.contains is a linear search, performed once per session of the event.
			if (speakerid == null || ids.contains(session.get("id")))
				rows.add(new TCListObject(session.get("id"), session.get("name"), session.get("starttime", "") + " - " + session.get("endtime", ""), session.get("location"), session.get("imageurl")));
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(rows, 1));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Each row is a TCListObject, and its getId() is the session id that SessionDetailFragment
		// reads as "id".
		intent.putExtra("id", ((TCListObject) l.getItemAtPosition(position)).getId());
		Navigation.open(getActivity(), intent, Navigation.SESSION_DETAIL, getString(R.string.detail));
	}
}
