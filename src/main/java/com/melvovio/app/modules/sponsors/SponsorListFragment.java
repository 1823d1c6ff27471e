/*
 * Builds the sponsor list for one type and typeid pair read from the fragment's arguments. When
 * matching sponsor groups exist, each group that has sponsors adds an upper-case header string
 * followed by its sponsors. With no groups, the sponsors are listed flat by the same filter. A tap
 * on a sponsor row opens its detail screen by id; a tap on a header does nothing.
 */
package com.melvovio.app.modules.sponsors;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.utils.AdHelper;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

public class SponsorListFragment extends BaseListFragment{

	private String type;
	private String typeid;
	
	/**
	 * onActivityCreated reads both fields from the arguments, so they are set there too.
	 */
	public static SponsorListFragment newInstance(String type, String typeid){
		SponsorListFragment fr = new SponsorListFragment();
		fr.type = type;
		fr.typeid = typeid;
		Bundle b = new Bundle();
		b.putString("type", type);
		b.putString("typeid", typeid);
		fr.setArguments(b);
		
		return fr;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle b = getArguments();
		type = b.getString("type");
		typeid = b.getString("typeid");
		
		AdHelper.showAds(this, AdHelper.buildPath("19", "list", null));
		
		// Adding 0 to order_value makes it sort as a number, highest first, with ties broken by
		// name regardless of case.
		List<TCObject> groups = DB.getListFromDb("sponsorgroups", type, typeid, "order_value +0 DESC, name COLLATE NOCASE");
		TCListObject.TCListObjectAdapter adapter;
		List<Object> listitems = new ArrayList<Object>();
		if(groups.size()>0) {
			for(TCObject group : groups) {
				List<TCObject> sponsors = DB.getListFromDb("sponsors","sponsorgroupid", group.get("id"), "order_value +0 DESC, name");
				// A group with no sponsors adds no header, so no empty section appears.
				if(sponsors.size()>0){
					listitems.add(group.get("name").toUpperCase());

					for(TCObject sponsor : sponsors) {
						listitems.add(new TCListObject(sponsor.get("id","")
							, sponsor.get("name","")
							, null
							, null
							, sponsor.get("image","")));
					}
				}
			}
			
			// The grouped and flat branches use different adapter constructors and different row
			// constructors; the item layout set below applies to both.
			adapter = new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_exhibitors);
			
		}
		else
		{
			List<TCObject> sp = DB.getListFromDb("sponsors", type, typeid, "order_value +0 DESC, name");
			for (TCObject tco : sp) {
				listitems.add(new TCListObject(tco.get("id")
					,tco.get("name")
					,""
					,""
					, tco.get("image",""), true));
			}
			adapter = new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_exhibitors, false);
			
		}

		adapter.setLayout(R.layout.cell_tcobject_rectangle);
		setListAdapter(adapter);

		// With no rows, the empty container is shown with text only and its image is hidden.
		if(adapter.getCount()==0){
			getView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.emptyimg).setVisibility(View.GONE);
			((TextView)getView().findViewById(R.id.empty)).setText(getString(R.string.no_items));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Object o = l.getAdapter().getItem(position);
		
		// The exact class check skips the header strings, so only sponsor rows open a detail
		// screen.
		if(o.getClass() == TCListObject.class) {
			TCListObject tlo = (TCListObject) o;
			
			Intent i = new Intent();
			i.putExtra("id", tlo.getId());
			Navigation.open(getActivity(), i, Navigation.SPONSOR_DETAIL, getString(R.string.detail));
		}
	}
}
