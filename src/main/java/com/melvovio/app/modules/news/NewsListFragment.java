/*
 * Loads the news rows for one type and typeid from the local database, newest first, and shows
 * them in a header-plus-grid layout. The newest row becomes a header sized to half the screen
 * width, and the other rows become cells in the grid. Tapping the header or a cell opens the
 * detail screen with that row's id. newInstance stores the arguments. onCreateView inflates the
 * view once and reuses it afterwards, setting retained. onActivityCreated builds the list only
 * when the view is not retained, so a reused view keeps its header and adapter.
 */
package com.melvovio.app.modules.news;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.GridViewWithHeaderAndFooter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NewsListFragment extends Fragment implements AdapterView.OnItemClickListener{

	/**
	 * type is inserted into the query as a column name, and typeid is bound as the value compared
	 * against it.
	 */
	private String type,typeid;	
	private View v;
	/**
	 * Set when onCreateView hands back a view that was inflated earlier; onActivityCreated then
	 * skips the query so the header is not added twice.
	 */
	private boolean retained;
	
	/**
	 * Also copies the values into the arguments Bundle, because the fields alone are lost when the
	 * system re-creates the fragment.
	 */
	public static NewsListFragment newInstance(String type, String typeid){
		NewsListFragment fr = new NewsListFragment();
		fr.type = type;
		fr.typeid = typeid;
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
			v = inflater.inflate(R.layout.fragment_newslist, container, false);
		}else{
			// A view can have only one parent, so the reused view is detached before it is
			// returned to the new container.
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
			grid = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.grid);
			
			// The datum column text is parsed with this pattern; text in any other form falls back
			// to the current time.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",Locale.getDefault());		
			ArrayList<NewsItem> newsitems = new ArrayList<NewsItem>();
			
			
			// Sorting by datum in descending order puts the newest row first, which is the row the
			// header takes.
			Cursor c = DB.getDatabase().rawQuery("SELECT id, datum, title, image FROM news WHERE " +type+ " == ? ORDER BY datum DESC", new String[]{String.valueOf(typeid)});
			// An empty result adds no header, and the grid gets an adapter with no items.
			if(c.moveToFirst()){
				int idIndex = c.getColumnIndex("id");
				int datumIndex = c.getColumnIndex("datum");
				int titleIndex = c.getColumnIndex("title");
				int imageIndex = c.getColumnIndex("image");

				// The first (latest) item is shown as the header, the rest go into the grid
				setupHeader(c.getString(idIndex), c.getString(titleIndex), c.getString(imageIndex), c.getString(datumIndex));

				
				while(c.moveToNext()){
					String datumStr = c.getString(datumIndex);
					// Stays at the current time when parsing fails, so an unreadable datum shows
					// as just now.
					Date datum = new Date();
					
					try {
						datum = sdf.parse(datumStr);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					// Uses minute resolution up to a week; the cell later keeps only the text
					// before the first comma.
					newsitems.add(new NewsItem(c.getString(idIndex), c.getString(titleIndex), DateUtils.getRelativeDateTimeString(getActivity(), datum.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString()));
				}
			}
			c.close();
			
			// Pads the list to an even count. For example, 4 rows give a header plus 3 items, so 1
			// blank is added to make 4. The blank has a null id, so onItemClick ignores it.
			if(newsitems.size()%2==1){
				newsitems.add(new NewsItem(null, "", ""));
			}
			
			grid.setAdapter(new NewsAdapter(newsitems));
			
			grid.setOnItemClickListener(this);
		}
		
	}
	
	/**
	 * Assigned in onActivityCreated before setupHeader runs, which needs it as the inflate root
	 * and header host.
	 */
	private GridViewWithHeaderAndFooter grid;

	/** Set up the header with the latest news item **/
	private void setupHeader(final String id, String title, String image, String datumStr) {

		// Inflating with the grid as root, without attaching, gives the view the grid's layout
		// params, which the cast below depends on.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_news_header, grid, false);
		UI.setFont((ViewGroup) v);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss",Locale.getDefault());
		Date datum = new Date();
		try {
			datum = sdf.parse(datumStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point siz = new Point();
		display.getSize(siz);
		int size = siz.x;
		
		AbsListView.LayoutParams lp = (android.widget.AbsListView.LayoutParams) v.getLayoutParams();
		// The header is half as tall as the screen is wide. For example, a 1080 px wide display
		// gives a 540 px tall header.
		lp.height = size/2;
		v.setLayoutParams(lp);
		
		TextView text = (TextView) v.findViewById(R.id.text);
		TextView timeago = (TextView) v.findViewById(R.id.timeago);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		
		text.setText(Html.fromHtml(title));
		
		// Keeps only the part before the first comma, so "5 minutes ago, 14:02" shows as "5
		// minutes ago".
		timeago.setText(DateUtils.getRelativeDateTimeString(getActivity(), datum.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0).toString().split(",")[0]);
		new FastImageLoader().DisplayImage(image, icon);
		
		// Runs from inside onActivityCreated before the adapter is set, so the header is in place
		// first.
		grid.addHeaderView(v);
		
		// SET CLICK LISTENER
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("id", id);
				Navigation.open(getActivity(), i, Navigation.NEWS_DETAIL, getString(R.string.detail));
			}
			
		});
		
	}

	/** Adapter **/
	private class NewsAdapter extends BaseAdapter {

		private ArrayList<NewsItem> newsitems;
		
		public NewsAdapter(ArrayList<NewsItem> newsitems) {
			this.newsitems = newsitems;
		}
		
		@Override
		public int getCount() {
			return newsitems.size();
		}

		@Override
		public Object getItem(int position) {
			return newsitems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; clicks read the NewsItem's own id instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells keep their fonts, so only new inflations need UI.setFont; the texts
			// are reset on every call.
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cell_newsitem, parent, false);
				UI.setFont((ViewGroup) convertView);
			}
			
			TextView text = (TextView) convertView.findViewById(R.id.text);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			
			NewsItem newsitem = (NewsItem) getItem(position);
			
			text.setText(Html.fromHtml(newsitem.title));
			// The blank filler has an empty time, which splits to an empty label.
			time.setText(newsitem.time.split(",")[0]);
			
			return convertView;
		}
		
	}
	
	/** News item **/
	private class NewsItem {

		public String id;
		public String title;
		public String time;
		
		public NewsItem(String id, String title, String time) {
			this.id = id;
			this.title = title;
			this.time = time;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		NewsItem newsitem = (NewsItem) adapter.getItemAtPosition(position);
		// Skips the blank filler item that pads the list to an even count.
		if(newsitem.id != null){
			Intent i = new Intent();
			i.putExtra("id", newsitem.id);
			Navigation.open(getActivity(), i, Navigation.NEWS_DETAIL, getString(R.string.detail));
		}				
	}
	
}
