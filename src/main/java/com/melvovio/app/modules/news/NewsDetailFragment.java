package com.melvovio.app.modules.news;

import com.melvovio.app.modules.DetailFragment;

/**
 * Detail screen for a row of the news table.
 */
public class NewsDetailFragment extends DetailFragment {

	@Override
	protected String table() {
		return "news";
	}
}
