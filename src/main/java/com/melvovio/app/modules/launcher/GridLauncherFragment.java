package com.melvovio.app.modules.launcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of the modules of type/typeid that have a screen here; a tap opens one.
 */
public class GridLauncherFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView grid = (GridView) inflater.inflate(R.layout.launcher_grid, container, false);
		grid.setOnItemClickListener(this);
		return grid;
	}

	/** Read each time the grid shows, so that it shows the launchers as a language switch left them. */
	@Override
	public void onResume() {
		super.onResume();
		((GridView) getView()).setAdapter(new LauncherAdapter(getActivity(), getLaunchers(getArguments()), "icon", "title"));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
	}

	/** The launchers of the arguments' type and typeid that open a screen of this app, in order. */
	static List<TCObject> getLaunchers(Bundle args) {
		List<TCObject> launchers = new ArrayList<TCObject>();
		for (TCObject launcher : DB.getListFromDb("launchers", args.getString("type"), args.getString("typeid"), "order_value +0 ASC")) {
			if (LauncherUtil.hasFragment(launcher))
				launchers.add(launcher);
		}
		return launchers;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TCObject launcher = (TCObject) parent.getItemAtPosition(position);
		LauncherUtil.open(getActivity(), launcher.get("id"), Navigation.OpenType.Default, false);
	}
}
