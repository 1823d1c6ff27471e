/*
 * Puts a SearchView in the action bar as a collapsible menu item. Every query change, and a submit
 * as well, goes to the Filter of the fragment's list adapter. The fragment must be a
 * BaseListFragment whose adapter is Filterable; otherwise the casts in onQueryTextChange throw.
 */
package com.melvovio.app.views;

import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;

/**
 * A search field in the action bar that filters the fragment's list as the user types.
 */
public class SearchBar implements SearchView.OnQueryTextListener {

	private final Fragment fragment;

	public SearchBar(Fragment fragment) {
		this.fragment = fragment;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SearchView search = new SearchView(fragment.getActivity());
		search.setOnQueryTextListener(this);
		menu.add(0, R.id.search, 0, R.string.search).setActionView(search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}

	@Override
	public boolean onQueryTextChange(String text) {
		((Filterable) ((BaseListFragment) fragment).getListAdapter()).getFilter().filter(text);
		// True marks the query as handled by this listener.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		return onQueryTextChange(text);
	}
}
