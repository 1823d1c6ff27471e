/*
 * Shows the same launchers as GridLauncherFragment, as a list. getLaunchers supplies them,
 * LauncherAdapter draws icon and title, and a tap hands the launcher's id to LauncherUtil.open.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;

/**
 * The list of the modules of type/typeid that have a screen here; a tap opens one.
 */
public class ListLauncherFragment extends BaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold android.R.id.list for BaseListFragment.
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The background colour is read from LO under launcherBackgroundColor, as in the grid.
		view.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
	}

	/** Read each time the list shows, as the grid's are. */
	@Override
	public void onResume() {
		super.onResume();
		// setListAdapter looks the list up in the view, which exists by onResume; the adapter is
		// replaced, not updated.
		setListAdapter(new LauncherAdapter(getActivity(), GridLauncherFragment.getLaunchers(getArguments()), "icon", "title"));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows are launcher rows, so the tapped one gives its id directly.
		TCObject launcher = (TCObject) l.getItemAtPosition(position);
		LauncherUtil.open(getActivity(), launcher.get("id"), Navigation.OpenType.Default, false);
	}
}
