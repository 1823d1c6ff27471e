/*
 * Hosts a pager of tabs for one type and typeid, with each tab added only when data for it exists.
 * A News tab is added when there are news rows. Twitter, Facebook and Instagram tabs are added
 * when the matching key is present in the social record. type and typeid are saved in the instance
 * state and restored in onCreateView. onActivityCreated reads them from the arguments and builds
 * the pager only when the view is not retained. A share action is added when ModuleUtil reports
 * social sharing for the module, and it sends text taken from the same social record.
 */
package com.melvovio.app.modules.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class NewsTabsFragment extends BaseFragment {
	
	private String type,typeid;

	/**
	 * Menu item id, matched only in onOptionsItemSelected.
	 */
	private final int SHARE = 434;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Restores the fields only when neither is set. Without saved state they stay null until
		// onActivityCreated reads the arguments.
		if(type == null && typeid == null){
			if(savedInstanceState != null){
				type = savedInstanceState.getString("type");
				typeid = savedInstanceState.getString("typeid");
			}			
		}
		
		// Reuses the earlier view, detaching it from any old parent. retained makes
		// onActivityCreated skip rebuilding the tabs.
		if(v == null){
			v = inflater.inflate(R.layout.fragment_tabs, container, false);
		}else{
			if(v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
			retained=true;
		}
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("type", type);
		outState.putString("typeid", typeid);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so the host calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	/*** ACTION BAR ***/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {				
		// Reads typeid from the arguments rather than the field, so the check works even when
		// onCreateView restored nothing.
		if(ModuleUtil.hasSocialShareForModule(ModuleUtil.TABLE_NEWS, getArguments().getString("typeid"))){
			MenuItem shareItem = menu.add(0, SHARE, 0, getString(R.string.share));
			shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			shareItem.setIcon(UI.getColorOverlay(R.drawable.icon_share, LO.getLo("navigationColor")));
		}
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SHARE:
			share();
			break;
		}
		
		// Falls through to super even after sharing, and returns super's result.
		return super.onOptionsItemSelected(item);
	}
	
	public void share(){
		// Uses the same social lookup as onActivityCreated, keyed by type and typeid.
		TCObject social = DB.getFirstObject("social", type, typeid);
			
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		// The shared text comes from the twithash key, with the twitter value passed as the second
		// argument to get.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, social.get("twithash", social.get("twitter")) );
		
		startActivity(Intent.createChooser(sharingIntent, "Share"));
	}	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(!retained){
			Bundle args = getArguments();
			type = args.getString("type");
			typeid = args.getString("typeid");
			String tab = args.getString("tab");
			
			TCObject social = DB.getFirstObject("social", type, typeid);
			
			// Tabs appear in the order they are added here: News, Twitter, Facebook, Instagram.
			List<FragmentWithTitle> fragments = new ArrayList<NewsTabsFragment.FragmentWithTitle>();
			// A News tab is added only when at least one news row matches type and typeid.
			if(DB.getSize("news", type, typeid) > 0){
				fragments.add(new FragmentWithTitle(NewsListFragment.newInstance(type, typeid), getString(R.string.cell_news)));
			}
			
			if(social.has("twittersearchurl")){
				fragments.add(new FragmentWithTitle(TwitterListFragment.newInstance(type, typeid), "Twitter"));
			}
			if(social.has("facebookid")){
				fragments.add(new FragmentWithTitle(FacebookFragment.newInstance(type, typeid), "Facebook"));
			}
			if(social.has("instagramsearchurl")){
				fragments.add(new FragmentWithTitle(InstagramFragment.newInstance(type, typeid), "Instagram"));
			}
							
			// With no tabs, the pager gets no adapter and the tab strip is left untouched.
			if(fragments.size() != 0){
				SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(fragments, getChildFragmentManager());
		
				ViewPager mViewPager = (ViewPager) getView().findViewById(R.id.pager);
				mViewPager.setAdapter(pagerAdapter);				
		
				PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
				tabs.setShouldExpand(true);
				tabs.setViewPager(mViewPager);
				
				View tabscontainer = getView().findViewById(R.id.tabscontainer);
				// A single tab hides the strip, but its colours are still set below.
				if(fragments.size() < 2){
					tabscontainer.setVisibility(View.GONE);
				}
				tabscontainer.setBackgroundColor(LO.getLo("topTabBackgroundcolor"));
				tabs.setIndicatorColor(LO.getLo("topTabBackgroundcolorHigh"));
				tabs.setTextColor(LO.getLo("topTabTextColor"));
				
				if(tab != null && tab.equals("instagram")){
					// Selects the last page. Instagram is appended last, so this is the Instagram
					// tab whenever instagramsearchurl is present.
					mViewPager.setCurrentItem(pagerAdapter.getCount() - 1);
				}
			}
		}
	}
	
	/**
	 * TABS
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Its order is the tab order, indexed directly by the pager position.
		 */
		private List<FragmentWithTitle> fragments;
		
		public SectionsPagerAdapter(List<FragmentWithTitle> fragments, FragmentManager fm) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position).fr;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).title;
		}
	}
	
	/**
	 * Pairs a tab's fragment with its title for the pager adapter.
	 */
	private class FragmentWithTitle {
		public Fragment fr;
		public String title;
		
		public FragmentWithTitle(Fragment fr, String title) {
			this.fr = fr;
			this.title = title;
		}
	}
	
}
