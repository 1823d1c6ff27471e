/*
 * Runs LoadTask once on create. Its background step fetches the app and then each stored event;
 * its main-thread step picks the launcher class and the type extras from the stored rows. App.id
 * is set first because every request and query reads it.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The start: loads the app's data and its events' data from the server into the local database
 * (the data kept from before serves when the server can't be reached) and opens the launcher that
 * the app's data names.
 */
public class Splash extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		App.id = getString(R.string.appid);
		new LoadTask().execute();
	}

	private class LoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... nothing) {
			AppParser parser = new AppParser(Splash.this);
			parser.parseGetApp(Internet.requestInputstream("getApp", params(null)));
			// Events are read from the database after the app is parsed, so each stored event of
			// the app gets its own request. That request carries the event's id twice: in the
			// language lookup and as eventid.
			for (TCObject event : DB.getListFromDb("events", "appid", App.id)) {
				List<NameValuePair> params = params(event.get("id"));
				params.add(new BasicNameValuePair("eventid", event.get("id")));
				parser.parseGetEvent(Internet.requestInputstream("getEvent", params), event.get("id"));
			}
			// Success only means that an app row is stored, which also holds when the requests
			// failed but earlier data remains.
			return DB.getSize("app", "id", App.id) > 0;
		}

		private List<NameValuePair> params(String eventid) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", App.id));
			params.add(new BasicNameValuePair("bundleid", getPackageName()));
			// A null eventid asks for the app's language; an event's id asks for that event's.
			params.add(new BasicNameValuePair("lang", User.getLanguage(Splash.this, eventid)));
			return params;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			if (!loaded) {
				((TextView) findViewById(R.id.text)).setText(R.string.somethingwrong);
				return;
			}
			TCObject app = DB.getFirstObject("app", "id", App.id);
			App.typeid = app.get("typeid", "");
			List<TCObject> events = DB.getListFromDb("events", "appid", App.id);
			Intent intent = new Intent();
			// The launcher column names a class in Launcher's package, with Launcher as the
			// default; a value "GridLauncher" makes the intent target that package's GridLauncher.
			intent.setClassName(Splash.this, Launcher.class.getPackage().getName() + "." + app.get("launcher", "Launcher"));
			// A multi-event app starts at the app's own launchers, any other at its event's.
			if (App.typeid.equals("3") || events.isEmpty()) {
				intent.putExtra("type", "appid");
				intent.putExtra("typeid", App.id);
			} else {
				intent.putExtra("type", "eventid");
				intent.putExtra("typeid", events.get(0).get("id"));
			}
			// With exactly one event, the current event is set here, whichever launcher opens.
			if (events.size() == 1)
				Event.getInstance().setId(events.get(0).get("id"));
			startActivity(intent);
			// Finishing keeps the splash out of the back stack.
			finish();
		}
	}
}
