/*
 * Shows tweets for one type and typeid as a list. The search URL comes from the social record's
 * twittersearchurl. A background task requests that URL, parses its results array, and passes each
 * tweet through publishProgress to the UI thread, where it is appended to the list while a loading
 * view is shown. Tapping a row opens that tweet's status page, in the Twitter app when it is
 * installed or otherwise with any viewer. The view is inflated once and reused, and retained stops
 * a second task from starting.
 */
package com.melvovio.app.modules.news;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwitterListFragment extends ListFragment {

	private String type,typeid;
	private View v;
	private boolean retained;
	
	public static TwitterListFragment newInstance(String type, String typeid){
		TwitterListFragment fr = new TwitterListFragment();
		fr.type=type;
		fr.typeid=typeid;
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("typeid", typeid);
		fr.setArguments(args);
		return fr;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(v==null){
			v = inflater.inflate(R.layout.listview, container, false);
		}else{
			if(v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
			retained=true;
		}
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the arguments, which a fragment re-created by the system keeps.
		type = getArguments().getString("type");
		typeid = getArguments().getString("typeid");
		
		if(!retained){
			// The task starts only when the loading view is gone, so it does not start while a
			// load is showing.
			boolean loading = v.findViewById(R.id.loading).getVisibility()!=View.GONE;
			if(!loading)
				new parseTwitterTask().execute();

		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long lid) {
		TCListObject2 tlo = (TCListObject2) l.getAdapter().getItem(position);
		String id=tlo.id;
		// The R.id.text param holds the from_user screen name, which goes into the status URL
		// together with the tweet id.
		String name = tlo.params.get(R.id.text);

		if(isPackageInstalled("com.twitter.android", getActivity())){
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Setting the package makes the intent resolve only to the Twitter app.
			i.setPackage("com.twitter.android");
			i.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", name, id)));
			startActivity(i);
		}else{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", name, id)));
			startActivity(i);
		}
	}
	
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Throws NameNotFoundException when the package is not installed, which maps to false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	
	private class parseTwitterTask extends AsyncTask<Void, TCListObject2, List<TCListObject2>>{
		
		TCListObject2.TCListObjectAdapter2 adapter;
		/**
		 * Filled only on the UI thread by onProgressUpdate; doInBackground never touches it
		 * directly.
		 */
		List<TCListObject2> list;
		boolean newAdapter = true;
		
		@Override
		protected void onPreExecute() {
			list = new ArrayList<TCListObject2>();
			
			// An adapter wrapping list is created only when none is set, and then newAdapter
			// becomes false.
			if(getListAdapter()==null){
				newAdapter = false;
				adapter = new TCListObject2.TCListObjectAdapter2(list);
				setListAdapter(adapter);
			}
			v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			
			super.onPreExecute();
		}
		
		@Override
		protected List<TCListObject2> doInBackground(Void... params) {
			try {
				// Any failure in the request or outer parsing leaves list empty, and onPostExecute
				// still hides the loading view.
				String text = Internet.request(DB.getFirstObject("social", type, typeid).get("twittersearchurl"), null);
				
				JSONObject jo = new JSONObject(text);
				if(jo.has("results")){
					JSONArray ar = jo.getJSONArray("results");
					
					for(int i=0;i<ar.length();i++){
						// A per-tweet catch, so a missing field drops only that tweet.
						try{
							TCListObject2 tweet = new TCListObject2();
							JSONObject jobj = (JSONObject) ar.get(i);
							
							tweet.id= jobj.getString("id");
							tweet.img = jobj.getString("profile_image_url");
							
							String s = jobj.getString("text");
							s = Html.fromHtml(s).toString();
							tweet.params.put(R.id.sub2, s);
							
							String owner = jobj.getString("from_user");
							owner = Html.fromHtml(owner).toString();
							tweet.params.put(R.id.text, owner);
							
							String time = jobj.getString("created_at");
							// created_at becomes the relative label; a parse failure in the Date
							// constructor leaves tweet.time unset.
							tweet.params.put(R.id.sub1, Converter.timeToTimeAgo(time));
							try {
								tweet.time = new Date(time);
							} catch (Exception e) {
								e.printStackTrace();
							}
							tweet.celLayout = R.layout.cell_twitobject;
							// Hands the tweet to onProgressUpdate on the UI thread, which appends
							// it to list.
							publishProgress(tweet);
						}catch (Exception e) {} //Skip this tweet
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return list;
		}
		
		@Override
		protected void onProgressUpdate(TCListObject2... values) {
			list.add(values[0]);
			// Notifies only when this task created the adapter around list.
			if(!newAdapter){
				adapter.notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(List<TCListObject2> result) {
			// Hiding the loading view lets a later non-retained onActivityCreated start a new
			// task.
			v.findViewById(R.id.loading).setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	}
	
	
}
