/*
 * Gives a fragment ListFragment's list calls over a ListView in its own layout. setListAdapter
 * binds the adapter and sends taps through onItemClick to onListItemClick, which subclasses
 * override.
 */
package com.melvovio.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A BaseFragment whose layout holds a list (android.R.id.list), with the list calls of a
 * ListFragment.
 */
public abstract class BaseListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListAdapter adapter;

	/**
	 * Looks the list up on every call, so it works only once the fragment's view exists and holds
	 * android.R.id.list.
	 */
	public ListView getListView() {
		return (ListView) getView().findViewById(android.R.id.list);
	}

	public void setListAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		ListView list = getListView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onListItemClick((ListView) parent, view, position, id);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}
}
