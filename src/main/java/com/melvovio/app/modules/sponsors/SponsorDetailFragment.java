/*
 * A detail screen that only names its table, sponsors, and leaves everything else to
 * DetailFragment.
 */
package com.melvovio.app.modules.sponsors;

import com.melvovio.app.modules.DetailFragment;

public class SponsorDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		return "sponsors";
	}
}
