/*
 * Shows one speaker's detail screen from a row of the speakers table picked by the id argument.
 * onCreateView fills the header, an image pager and the description, then adds one action cell per
 * available item: phone, mail, the speaker's sessions, and the question, rating and notes
 * launchers of the speaker's event. The click listeners capture the speaker row and read the id
 * field when clicked, so both must be set before the cells are built. onSaveInstanceState keeps
 * the id, onResume logs an analytics path, and the options menu opens the add-note screen.
 */
package com.melvovio.app.modules.speakers;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.AdHelper;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DetailImageViewpagerAdapter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class SpeakerDetailFragment extends BaseFragment {

	/**
	 * Speaker id, taken from the arguments, or from the saved state when the arguments hold none;
	 * the click listeners and the menu handler read it when they run.
	 */
	String id;
	/**
	 * Root view inflated in onCreateView; UI.addCell and UI.AddMetaData add their rows to it.
	 */
	View v;
	
	/**
	 * Menu item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private final int NOTES = 5341;
	
	/**
	 * sqlEscapeString wraps the value in single quotes and doubles any inner quote, so O'Neil
	 * becomes 'O''Neil'; String.valueOf turns null into the text null before escaping.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreateView reads back when the arguments carry no id.
		outState.putString("id", id);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Looked up again on every resume, so the logged path follows the current database row.
		final TCObject tco = DB.getFirstObject("speakers", "id", id);
		if(tco.has("loggingpath")) {
				TCAnalytics.log(getActivity(), tco.get("loggingpath"), "", Event.getInstance().getId());
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.speaker_detail, container, false);	
		
		Bundle b = getArguments();
		
		id = b.getString("id");
		
		AdHelper.showAds(this, AdHelper.buildPath("40", "detail", id));
		
		if(savedInstanceState!=null){
			if(id == null){
				id = savedInstanceState.getString("id");
			}
		}
		
		final TCObject speaker = DB.getFirstObject("speakers", "id", id);
		
		final RoundedImageView iv = (RoundedImageView) v.findViewById(R.id.image);
		final TextView name = (TextView) v.findViewById(R.id.name);
		final TextView sub = (TextView) v.findViewById(R.id.sub);
		final TextView description = (TextView) v.findViewById(R.id.description);
		
		if(speaker.has("imageurl")){
			new FastImageLoader().DisplayImage(speaker.get("imageurl"), iv);
		} else {
			iv.setVisibility(View.GONE);
			TextView tv = (TextView) v.findViewById(R.id.initial);
			tv.setVisibility(View.VISIBLE);
			tv.setText(Converter.getInitial(speaker.get("name")));
		}
		
		name.setText(speaker.get("name"));
		
		// Example: function "Chair" with company "Board" gives "Chair, Board"; an empty function
		// with company "Board" gives " Board", with a leading space.
		String subTxt = speaker.get("function","");
		
		if(speaker.has("company"))
		subTxt += (subTxt.length() > 0 ? ", " : " ") + speaker.get("company");
		
		sub.setText(subTxt);
		
		List<String> images = new ArrayList<String>();
		// Every metavalues row of type image attached to this speaker adds one entry to the
		// pager's image list.
		List<TCObject> imageValues = DB.getQueryFromDb("SELECT value FROM metavalues " +
				"WHERE type == 'image' AND " +
				" parentType == 'speaker' AND parentId == " + quote(id));
		for(TCObject o : imageValues){
			images.add(o.get("value"));
		}
		
		ViewPager pager = (ViewPager)v.findViewById(R.id.viewerpager);
        PagerAdapter pagerAdapter = new DetailImageViewpagerAdapter(getActivity(), images, (LinearLayout) v.findViewById(R.id.pager), ImageView.ScaleType.FIT_CENTER);
    	pager.setAdapter(pagerAdapter);
    	// The pager gets its adapter but is hidden here, and nothing else in this class shows it
    	// again.
    	pager.setVisibility(View.GONE);
		
		// A null description hides both the text and its separator line, so no empty block is
		// left.
		if(speaker.get("description")!=null){
			description.setText(speaker.get("description"));
		} else {
			description.setVisibility(View.GONE);
			v.findViewById(R.id.descriptionsep).setVisibility(View.GONE);
		}

		if(speaker.get("telephone")!=null){
			Cell c = UI.addCell(v, speaker.get("telephone"), new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Actions.doCall(speaker.get("telephone"));
				}
			}, UI.getColorOverlay(R.drawable.icon_tel, LO.getLo("actionImageOverlayColor")));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		if(speaker.get("email")!=null){
			Cell c = UI.addCell(v, speaker.get("email"), new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Actions.doMail(speaker.get("email"));
				}
			}, UI.getColorOverlay(R.drawable.icon_email, LO.getLo("actionImageOverlayColor")));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		// The join returns one row per session linked to this speaker; the cell below is added
		// only when there is at least one.
		final List<TCObject> sessions = DB.getQueryFromDb("SELECT * FROM speaker_session INNER JOIN sessions ON sessions.id == speaker_session.sessionid WHERE speaker_session.speakerid == " + quote(id));
		
		if(sessions.size()>0){
			
			Cell c = UI.addCell(v, getString(R.string.showsessions), new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					
						// With more than one session the session list opens, filtered by event and
						// speaker; with exactly one, that session's detail opens directly by its
						// id.
						if(sessions.size()>1){
							Intent i = new Intent();
							i.putExtra("eventid", speaker.get("eventid"));
							i.putExtra("speakerid", id);
							Navigation.open(getActivity(), i, Navigation.SESSION_VIEWTYPE, speaker.get("name"));
						} else {
							Intent i = new Intent();
							i.putExtra("id", sessions.get(0).get("id"));
							Navigation.open(getActivity(), i, Navigation.SESSION_DETAIL,getString(R.string.detail));
						}
				}
			}, UI.getColorOverlay(R.drawable.icon_session, LO.getLo("actionImageOverlayColor")));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		// launcher of module type 61 (questions)
		if(DB.getSize("launchers","eventid == " + quote(speaker.get("eventid")) + " AND moduletypeid", "61") > 0){
			final TCObject questions = DB.getFirstObject("launchers","eventid == " + quote(speaker.get("eventid")) + " AND moduletypeid", "61");
			Cell c = UI.addCell(v, questions.get("title",""), new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// A native launcher opens the form screen with a query that names this
					// speaker; any other display type opens the launcher's mobile URL with the
					// speaker parameters added after an ampersand.
					if(questions.get("displaytype","").equals("native")){
						String query = String.format("SELECT name FROM speakers WHERE id == %1$s", quote(id));
						Intent intent = new Intent();
						intent.putExtra("launcherid", questions.get("id"));
						intent.putExtra("query", query);
						Navigation.open(getActivity(), intent, Navigation.FORM, questions.get("title"));
					} else {
						String url = questions.get("mobileurl", "");
						url += "&datasource=speaker&datasourceparent=speaker&datasourceparentid="+ id + "&nonavbar=1";
						Actions.openForm(SpeakerDetailFragment.this, url);
					}
				}
			}, UI.getColorOverlay(R.drawable.icon_question, LO.getLo("actionImageOverlayColor")));
			c.setBackgroundDrawable(UI.getBackground());
		}

		// launcher of module type 60 (rating)
		if(DB.getSize("launchers","eventid == " + quote(speaker.get("eventid")) + " AND moduletypeid", "60") > 0){
			final TCObject rating = DB.getFirstObject("launchers","eventid == " + quote(speaker.get("eventid")) + " AND moduletypeid", "60");
			
			Cell c = UI.addCell(v, rating.get("title",""), new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					if(rating.get("displaytype","").equals("native")){
						String query = String.format("SELECT name FROM speakers WHERE id == %1$s", quote(id));
						Intent intent = new Intent();
						intent.putExtra("launcherid", rating.get("id"));
						intent.putExtra("query", query);
						Navigation.open(getActivity(), intent, Navigation.FORM, rating.get("title"));
					} else {
						String url = rating.get("mobileurl", "");
						// The rating URL drops any query string it already has and gets a new one:
						// form?x=1 becomes
						// form?rateobject=speaker&rateobjectid=<id>&nonavbar=1&language=...
						int queryStart = url.indexOf("?");
						if(queryStart >= 0)
						url = url.substring(0,queryStart);
						// The language found for the speaker's event is passed as the second
						// argument to the outer getLanguage call.
						url += "?rateobject=speaker&rateobjectid="+ id + "&nonavbar=1&language="+ User.getLanguage(getActivity(), User.getLanguage(getActivity(),speaker.get("eventid")));
						Actions.openForm(SpeakerDetailFragment.this, url);
					}
				}
			}, UI.getColorOverlay(R.drawable.icon_rating, LO.getLo("actionImageOverlayColor")));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		// launcher of module type 35 (notes)
		if(DB.getSize("launchers","eventid == " + quote(speaker.get("eventid")) + " AND moduletypeid", "35") > 0){
			// The notes cell needs only a notes launcher in the event; clicking it opens the notes
			// list for this speaker.
			Cell c = UI.addCell(v, ModuleUtil.getTitleByModuleType(ModuleUtil.TABLE_NOTES, speaker.get("eventid")), new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent();
					i.putExtra("type", "speakers");
					i.putExtra("typeid", id);
					i.putExtra("eventid", speaker.get("eventid"));
					Navigation.open(getActivity(), i, Navigation.NOTES_LIST, speaker.get("name"));
				}
			}, UI.getColorOverlay(R.drawable.icon_notes, LO.getLo("actionImageOverlayColor")));
			c.setBackgroundDrawable(UI.getBackground());
		}
		
		// Adds this speaker's meta data rows to the root view, after all the action cells.
		UI.AddMetaData(this, "speaker", id, v);
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// Turns on the options menu callbacks before the base class runs its own onCreate.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The add-note item appears only when the notes module exists.
		if(ModuleUtil.hasModule(ModuleUtil.TABLE_NOTES))
			menu.add(0, NOTES, 0, R.string.addnote);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		    switch(item.getItemId()) { 
		    	case NOTES:
		    		Intent i = new Intent();
					i.putExtra("type", "speakers");
					i.putExtra("typeid", id);
					// The speaker row from onCreateView is local to that method, so the event id
					// is read from the database again here.
					i.putExtra("eventid", DB.getFirstObject("speakers", "id", id).get("eventid"));
					Navigation.open(getActivity(), i, Navigation.NOTES_ADD, "");
		    	break;
		    } 
		    // After the note screen is opened, the base class still handles the item and its
		    // result is returned.
		    return super.onOptionsItemSelected(item);
	}

}
