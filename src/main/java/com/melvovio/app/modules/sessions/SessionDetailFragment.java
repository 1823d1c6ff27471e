/*
 * Shows a session through DetailFragment, which reads the row from the table() that this class
 * names. sub() builds the time and place line. onCreateView adds one tappable cell per speaker
 * linked in speaker_session.
 */
package com.melvovio.app.modules.sessions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.DetailFragment;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;

/**
 * A session, with a cell for each of its speakers that opens the speaker.
 */
public class SessionDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		return "sessions";
	}

	@Override
	protected String sub() {
		// For example, "09:00", "10:00" and "Hall A" give "09:00 - 10:00, Hall A"; without a
		// location, the result is "09:00 - 10:00".
		return item.get("starttime", "") + " - " + item.get("endtime", "") + (item.has("location") ? ", " + item.get("location") : "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs first because the loop below reads item and adds cells to v.
		super.onCreateView(inflater, container, savedInstanceState);
		for (TCObject link : DB.getListFromDb("speaker_session", "sessionid", item.get("id"))) {
			// One lookup per link; the value is final so the click listener can open that
			// speaker's id.
			final TCObject speaker = DB.getFirstObject("speakers", "id", link.get("speakerid"));
			UI.addCell(v, speaker.get("name"), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("id", speaker.get("id"));
					Navigation.open(getActivity(), intent, Navigation.SPEAKER_DETAIL, getString(R.string.detail));
				}
			}, null).setBackgroundDrawable(UI.getBackground());
		}
		return v;
	}
}
