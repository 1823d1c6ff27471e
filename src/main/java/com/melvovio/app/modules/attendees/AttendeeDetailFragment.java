package com.melvovio.app.modules.attendees;

import com.melvovio.app.modules.DetailFragment;

/**
 * Attendee details: the heading is the first name then the name, and the sub-line is the function
 * followed by ", company" only when a company column exists.
 */
public class AttendeeDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		return "attendees";
	}

	@Override
	protected String name() {
		return item.get("firstname", "") + " " + item.get("name", "");
	}

	@Override
	protected String sub() {
		return item.get("function", "") + (item.has("company") ? ", " + item.get("company") : "");
	}
}
