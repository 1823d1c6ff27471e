/*
 * Shows the user's saved items of an event as tabbed pages, built only after the conference bag
 * has been synced with the server. The launcher's module type picks where the items come from.
 * Each Type becomes a page when it has rows, and each row is turned into a list row through
 * FavoriteV2DBHelper.item.
 */
package com.melvovio.app.modules.conferencebag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.conferencebag.FavoritesListFragment.BagType;
import com.melvovio.app.modules.conferencebag.FavoritesListFragment.Type;
import com.melvovio.app.modules.conferencebag.util.FavoriteV2DBHelper;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference bag (module 42: the personal rows of type confbag) or the personal program (module
 * 11: the persprog rows) of the event, synced with the server first: one page per Type that has
 * items, or one empty page.
 */
public class ConferenceBagFragment extends BaseFragment {

	/** By Type: the table_value of personal rows, and the persprog column. */
	private static final String[] TABLES = { "sessions", "exhibitors", "attendees", "catalog", "other" };
	/**
	 * TABLES, COLUMNS and the bagtabs string array are all indexed by Type ordinal, so their order
	 * must follow Type's.
	 */
	private static final String[] COLUMNS = { "sessionid", "exhibitorsid", "attendeeid", "catalogid", "otherid" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_tabs, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The callback may arrive after the fragment has left its activity; the isAdded check
		// skips building pages then.
		Internet.synchConferencebag(new Runnable() {
			@Override
			public void run() {
				if (isAdded())
					showPages();
			}
		});
	}

	private void showPages() {
		// Module type "11" reads the persprog table; any other value reads the personal table.
		BagType bagtype = "11".equals(DB.getFirstObject("launchers", "id", getArguments().getString("launcherid")).get("moduletypeid"))
				? BagType.Personal : BagType.Confbag;
		String[] names = getResources().getStringArray(R.array.bagtabs);
		final List<Fragment> pages = new ArrayList<Fragment>();
		final List<String> titles = new ArrayList<String>();
		for (Type type : Type.values()) {
			List<Object> items = items(type, bagtype);
			if (!items.isEmpty()) {
				pages.add(FavoritesListFragment.newInstance(new TCListObject.TCListObjectAdapter(items, 1), type, bagtype));
				titles.add(names[type.ordinal()]);
			}
		}
		// With no items at all, one untitled page with a null adapter still gives the pager
		// something to show.
		if (pages.isEmpty()) {
			pages.add(FavoritesListFragment.newInstance(null, Type.Other, bagtype));
			titles.add("");
		}
		ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
		// Uses the child fragment manager, since the pages are nested in this fragment.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
		});
		((PagerSlidingTabStrip) v.findViewById(R.id.tabs)).setViewPager(pager);
	}

	/** The rows of type, each by the id that FavoritesListFragment opens and deletes it by. */
	private List<Object> items(Type type, BagType bagtype) {
		int i = type.ordinal();
		List<Object> items = new ArrayList<Object>();
		for (TCObject row : DB.getListFromDb(bagtype == BagType.Personal ? "persprog" : "personal", "eventid", getArguments().getString("eventid"))) {
			// Personal: the row's column for this Type, skipped when null. Confbag: only confbag
			// rows not marked deleted whose table_value is this Type's table. For example,
			// table_value exhibitors with tableid 7 yields id "7" for the Type of ordinal 1, while
			// the Other Type takes the personal row's own id.
			String id = bagtype == BagType.Personal ? row.get(COLUMNS[i])
					: "confbag".equals(row.get("type")) && !"1".equals(row.get("deleted")) && TABLES[i].equals(row.get("table_value"))
							? row.get(type == Type.Other ? "id" : "tableid") : null;
			// The id doubles as the list id, and Other rows are looked up in the personal table
			// itself.
			if (id != null)
				items.add(FavoriteV2DBHelper.item(type == Type.Other ? "personal" : TABLES[i], id, id));
		}
		return items;
	}
}
