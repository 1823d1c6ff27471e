package com.melvovio.app.modules.sessions;

import com.melvovio.app.modules.DetailFragment;

public class SessionDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		return "sessions";
	}

	@Override
	protected String sub() {
		return item.get("starttime", "") + " - " + item.get("endtime", "") + (item.has("location") ? ", " + item.get("location") : "");
	}
}
