/*
 * Shows the signed-in attendee's profile (photo or initials, name, function, company and contact
 * cells) with a push switch, a privacy link, a language picker and a logout or exit button. Views
 * and listeners are bound once in onActivityCreated, and setup refills them from the local DB
 * there and on every resume. A language pick is stored per event, then LoadDataTask fetches and
 * parses the event again in the background and leaves the screen; with no event the app restarts
 * at Splash. The push switch sends a ProfileRequest, and one shared listener dismisses the shared
 * dialog and reverts the switch on error.
 */
package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.Splash;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.profile.util.ProfileRequest;
import com.melvovio.app.modules.profile.util.ProfileRequest.ProfileRequestListener;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileFragment extends BaseFragment implements OnClickListener,
		OnCheckedChangeListener {
	/**
	 * Bound in onActivityCreated only on the first pass; a retained view keeps the fields from
	 * that pass.
	 */
	private TextView initial, name, title, company,button;
	/**
	 * Shared by onCheckedChanged and the listener; LoadDataTask has its own dialog field.
	 */
	private ProgressDialog dialog;
	private ImageView image;
	private View privacy, language;
	private SwitchCompat switchview;
	/**
	 * Read from the "eventid" argument. It prefixes the language preference key and filters
	 * eventlanguages, and it may be null, which LangRunnable handles.
	 */
	private String eventid;
	/**
	 * Item id for the edit action, matched again in onOptionsItemSelected.
	 */
	private final int EDIT = 768;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		String attendeeid = UserModule.getAttendeeId(getActivity());

		// Same test as in setup: a null id or "0" counts as no attendee, so no edit item is shown.
		if (attendeeid != null && !attendeeid.equals("0"))
			menu.add(0, EDIT, 0, getString(R.string.editnote)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On a repeat call, the view inflated earlier is returned again. It is first removed from
		// any old parent, because a View can have only one parent and adding it to the new
		// container would throw.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_profile, container, false);
		} 
		else {
			retained = true;
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null)
				parent.removeView(v);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first display setup runs twice, from onActivityCreated and here. Later resumes reread
		// the attendee row, so values stored while another screen was on top appear.
		setup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EDIT:
			edit();
			break;
		default:
			break;
		}

		// The edit case does not consume the event; the superclass result is returned in every
		// case.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!retained) {
			
			// Assumes the fragment was created with an arguments bundle; a null bundle would throw
			// here.
			eventid = getArguments().getString("eventid");

			initial = (TextView) getView().findViewById(R.id.initial);
			image = (ImageView) getView().findViewById(R.id.image);
			name = (TextView) getView().findViewById(R.id.name);
			title = (TextView) getView().findViewById(R.id.title);
			company = (TextView) getView().findViewById(R.id.company);

			switchview = (SwitchCompat) getView().findViewById(R.id.switchview);
			privacy = getView().findViewById(R.id.privacy);
			language =getView().findViewById(R.id.lang);
			button =(TextView)getView().findViewById(R.id.button);
			switchview.setOnCheckedChangeListener(this);

			privacy.setOnClickListener(this);
			language.setOnClickListener(this);
			button.setOnClickListener(this);

			TextView lang = (TextView)v.findViewById(R.id.language);

			// Shows the display name of the stored language code; an unrecognised code leaves the
			// text empty.
			lang.setText(getLang(User.getLanguage(getActivity(), eventid)));

			setAppearance();
			setup();
		}
	}

	private void setAppearance() {
		// Header and title colours come from the LO keys, so they follow the app's layout
		// settings.
		getView().findViewById(R.id.header).setBackgroundColor(LO.getLo("titleBackgroundColor"));

		name.setTextColor(LO.getLo("titleFontColor"));
		title.setTextColor(LO.getLo("titleFontColor"));
		company.setTextColor(LO.getLo("titleFontColor"));
		privacy.setBackgroundDrawable(UI.getBackground());
		language.setBackgroundDrawable(UI.getBackground());
		button.setBackgroundDrawable(UI.getBackground());
	}

	private void setup() {
		// Reflects the stored preference, which reads as true if it was never written.
		switchview.setChecked(isPushEnabled());

		String attendeeid = UserModule.getAttendeeId(getActivity());
		// Without an attendee the header is hidden and none of the fields below are filled.
		if (attendeeid != null && !attendeeid.equals("0")) {
			getView().findViewById(R.id.header).setVisibility(View.VISIBLE);
		}
		else {
			getView().findViewById(R.id.header).setVisibility(View.GONE);
			return;
		}

		TCObject attendee = DB.getFirstObject("attendees", "id", attendeeid);
		// An object without an "id" field is treated as no matching attendee.
		if(!attendee.has("id")) {
			getView().findViewById(R.id.header).setVisibility(View.GONE);
			return;
		}


		if(attendee.has("imageurl")) {
			image.setVisibility(View.VISIBLE);
			initial.setVisibility(View.GONE);

			FastImageLoader fil = new FastImageLoader();
			fil.DisplayImage(attendee.get("imageurl"), image);
		}
		else {
			image.setVisibility(View.GONE);
			initial.setVisibility(View.VISIBLE);

			// Initials come from the first two space-separated words of the full name, e.g. "Ann"
			// and "Lee" give "AL". A single word gives one letter, and no word none.
			initial.setText(Converter.getInitial(attendee.get("firstname") + " " + attendee.get("name")));
		}
		name.setText(attendee.get("firstname") + " " + attendee.get("name"));
		title.setText(attendee.get("function"));	
		company.setText(attendee.get("company"));

		((ViewGroup)v.findViewById(R.id.container)).removeAllViews();		

		// Cells follow a fixed order. Description and country are plain text; the contact fields
		// carry an icon tinted with actionImageOverlayColor.
		if(attendee.has("description"))
			UI.addCell(v, attendee.get("description"));

		if(attendee.has("country"))
			UI.addCell(v, attendee.get("country"));

		if(attendee.has("email"))
			UI.addCell(v, attendee.get("email"), null, UI.getColorOverlay(R.drawable.icon_email, LO.getLo("actionImageOverlayColor")));

		if(attendee.has("phonenr"))
			UI.addCell(v, attendee.get("phonenr"), null, UI.getColorOverlay(R.drawable.icon_tel, LO.getLo("actionImageOverlayColor")));

		if(attendee.has("linkedin"))
			UI.addCell(v, attendee.get("linkedin"), null, UI.getColorOverlay(R.drawable.icon_linkedin, LO.getLo("actionImageOverlayColor")));

		if(attendee.has("twitter"))
			UI.addCell(v, attendee.get("twitter"), null, UI.getColorOverlay(R.drawable.sestwit, LO.getLo("actionImageOverlayColor")));

		if(attendee.has("facebook"))
			UI.addCell(v, attendee.get("facebook"), null, UI.getColorOverlay(R.drawable.sesfb, LO.getLo("actionImageOverlayColor")));

	}

	@Override
	public void onClick(View v) {
		// The parameter v shadows the root-view field v inside this method.
		switch (v.getId()) {
		case R.id.button:
			button();
			break;
		case R.id.privacy:
			privacy();
			break;
			
		case R.id.lang:
			lang();
			break;

		default:
			break;
		}
	}

	private void button() {
		// Inside a BaseLauncher host the button logs out. In any other host the activity finishes
		// with result code 245 for its caller.
		if(getActivity() instanceof BaseLauncher) {
			((BaseLauncher) getActivity()).logout();
		}
		else {
			getActivity().setResult(245);
			getActivity().finish();
			
		}
		
	}

	private void privacy() {
		// The URL comes from the first "app" row and opens in the web view screen with no title.
		String url = DB.getFirstObject("app").get("privacyurl");

		Intent intent = new Intent();
		intent.putExtra("url", url);
		Navigation.open(getActivity(), intent, Navigation.WEBVIEW, null);
	}

	private void lang() {
		// The picker opens only when the list it shows (the event's languages, else the app's)
		// holds more than one language. With one or none, tapping does nothing.
		int eventLanguages = DB.getSize("eventlanguages", "eventid", eventid);
		if((eventLanguages > 0 ? eventLanguages : DB.getSize("languages")) > 1) {
			// The root view is registered only around the open call, so a later long press on it
			// does not bring up the menu.
			registerForContextMenu(getView());
			getActivity().openContextMenu(getView());
			unregisterForContextMenu(getView());
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Same fallback as lang(): the event's languages when there are any, else the app-wide
		// list.
		List<TCObject> langs = DB.getListFromDb("eventlanguages", "eventid", eventid);
		if(langs.size() == 0) {
			langs = DB.getListFromDb("languages");
		}

		for(TCObject to : langs) {
			// Titles are display names; onContextItemSelected maps them back with getShortLang, so
			// the two tables must stay in step.
			menu.add(getLang(to.get("language")));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String lang = User.getLanguage(getActivity(), eventid);
		String clicked = getShortLang(item.getTitle().toString());

		// For example, with "de" stored, tapping the English entry yields "en", which differs, so
		// the change is posted. With "zh-Hans" stored, picking Chinese yields "zh_CN", which also
		// counts as a change.
		if(!lang.equals(clicked)) {
			// Posted to the view's queue, so it runs on a later pass of the main thread after this
			// callback returns.
			getView().post(new LangRunnable(clicked));
		}

		return super.onContextItemSelected(item);
	}

	public class LangRunnable implements Runnable {
		String lang;

		public LangRunnable(String lang) {
			this.lang = lang;
		}

		@Override
		public void run() {
			// The key joins event id and "language"; with a null event id it becomes
			// "nulllanguage".
			User.setPref(getActivity(), eventid + "language", lang);

			TCApplication.updatelanguage(getActivity(), eventid);

			if(eventid != null) {
				// Reloads the event so its data arrives in the newly chosen language.
				new LoadDataTask(eventid).execute();
			}
			else {
				// Without an event, DB.logout is called, Splash is started and this activity is
				// finished.
				DB.logout();

				Intent intent = new Intent(getActivity(), Splash.class);
				startActivity(intent);
				getActivity().finish();
			}

		}
	}

	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Replaced in onPreExecute by the dialog that ProgressDialog.show returns.
		 */
		private ProgressDialog dialog = new ProgressDialog(App.act);
		/**
		 * Its own copy of the id, shadowing the fragment's field.
		 */
		String eventid;

		public LoadDataTask(String eventid) {
			this.eventid = eventid;
		}

		@Override
		protected void onPreExecute() {
			String name = DB.getFirstObject("app", "id", App.id).get("name");
			String app = getString(R.string.loading);
			// Titled with the name of the app row for App.id. The dialog cannot be cancelled, so
			// the user waits until the download ends.
			dialog = ProgressDialog.show(getActivity(), name, app, false, false); 
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("appid", App.id));
			p.add(new BasicNameValuePair("eventid", eventid));
			p.add(new BasicNameValuePair("bundleid", App.act.getPackageName()));
			// Reads the preference LangRunnable has just written, so the request asks for the new
			// language.
			p.add(new BasicNameValuePair("lang", User.getLanguage(getActivity(), eventid)));

			AppParser ap = new AppParser(getActivity());
			InputStream is = Internet.requestInputstream("getEvent", p);

			// The map list is queried only after this parse, in this order.
			ap.parseGetEvent(is, eventid);

			//Download all maps
			List<TCObject> maps = DB.getListFromDb("map", "eventid", eventid);

			FastImageLoader fil = new FastImageLoader();
			// Each map image is fetched here, on the background thread.
			for(TCObject map : maps)
				fil.downloadIfNotExists(map.get("imageurl"));

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(dialog.isShowing()) dialog.dismiss();
			// Once the dialog is closed, the back action leaves this screen.
			getActivity().onBackPressed();
		}
	}

	private void edit() {
		Intent intent = new Intent();
		intent.putExtra("attendeeid", UserModule.getAttendeeId(getActivity()));
		// Passes the attendee id and reuses this screen's "title" argument as the title of the
		// edit screen.
		Navigation.open(getActivity(), intent, Navigation.PROFILE_EDIT, getArguments().getString("title"));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A new dialog each time; the field is overwritten, so the listener dismisses the latest
		// one.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		dialog.setCancelable(false);
		dialog.show();

		if (isChecked) {
			ProfileRequest.enablePush(listener, getActivity());
		} else {
			ProfileRequest.disablePush(listener, getActivity());
		}

		// The preference is stored at once, without waiting for the request to finish; a failed
		// request sets it back.
		setPushEnabled(isChecked);
	}

	/**
	 * One listener serves both enablePush and disablePush.
	 */
	private ProfileRequestListener listener = new ProfileRequestListener() {

		@Override
		public void onComplete() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		}

		@Override
		public void onError() {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// The switch and the preference go back to the state the server still has.
			switchview.setOnCheckedChangeListener(null);
			// The listener is detached around this call so the revert does not re-enter
			// onCheckedChanged and send another request.
			switchview.setChecked(!switchview.isChecked());
			switchview.setOnCheckedChangeListener(ProfileFragment.this);
			setPushEnabled(switchview.isChecked());
		}
	};

	private boolean isPushEnabled() {
		// The preferences file is named by Class.toString(), that is "class " followed by the full
		// class name; setPushEnabled must use the same name.
		return getActivity()
				.getSharedPreferences(ProfileFragment.class.toString(),
						Activity.MODE_PRIVATE).getBoolean("push", true);
	}

	private void setPushEnabled(boolean isEnabled) {
		getActivity()
				.getSharedPreferences(ProfileFragment.class.toString(),
						Activity.MODE_PRIVATE).edit()
				.putBoolean("push", isEnabled).commit();
	}

	/**
	 * Maps a stored language code to its display string. Both Chinese spellings of each variant
	 * map to one name, and an unknown code gives "".
	 */
	private String getLang(String shortLang) {
		String lang = "";

		if(shortLang.equals("en")) lang = getString(R.string.en);
		if(shortLang.equals("de")) lang = getString(R.string.de);
		if(shortLang.equals("fr")) lang = getString(R.string.fr);
		if(shortLang.equals("nl")) lang = getString(R.string.nl);
		if(shortLang.equals("es")) lang = getString(R.string.es);
		if(shortLang.equals("ar")) lang = getString(R.string.ar);
		if(shortLang.equals("pt")) lang = getString(R.string.pt);
		if(shortLang.equals("ko")) lang = getString(R.string.ko);
		if(shortLang.equals("ja")) lang = getString(R.string.ja);
		if(shortLang.equals("zh-Hans") || shortLang.equals("zh_CN")) lang = getString(R.string.zh);
		if(shortLang.equals("zh-Hant") || shortLang.equals("zh_TW")) lang = getString(R.string.zh_TW);
		if(shortLang.equals("it")) lang = getString(R.string.it);

		return lang;
	}

	/**
	 * Reverse of getLang, matching on the localised strings. Chinese yields only "zh_CN" or
	 * "zh_TW", and a title that matches nothing gives "".
	 */
	private String getShortLang(String lang) {
		String shortlang = "";

		if(lang.equals(getString(R.string.en))) shortlang = "en";
		if(lang.equals(getString(R.string.de))) shortlang = "de";
		if(lang.equals(getString(R.string.fr))) shortlang = "fr";
		if(lang.equals(getString(R.string.nl))) shortlang = "nl";
		if(lang.equals(getString(R.string.es))) shortlang = "es";
		if(lang.equals(getString(R.string.ar))) shortlang = "ar";
		if(lang.equals(getString(R.string.pt))) shortlang = "pt";
		if(lang.equals(getString(R.string.ko))) shortlang = "ko";
		if(lang.equals(getString(R.string.ja))) shortlang = "ja";
		if(lang.equals(getString(R.string.zh))) shortlang = "zh_CN";
		if(lang.equals(getString(R.string.zh_TW))) shortlang = "zh_TW";
		if(lang.equals(getString(R.string.it))) shortlang = "it";

		return shortlang;
	}
}
