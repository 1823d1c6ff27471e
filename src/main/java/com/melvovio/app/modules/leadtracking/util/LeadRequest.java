/*
 * Runs each lead-server call on its own background thread and mirrors the result in the local
 * leads table. Every request is a POST of name-value pairs to a fixed endpoint, and a JSON status
 * of "200" counts as success. Listeners run on the UI thread, and only when the context is an
 * Activity and a listener was given. SyncThread chains the other threads by calling their run()
 * directly, so adds, deletes and the reload happen in order on one thread.
 */
package com.melvovio.app.modules.leadtracking.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LeadRequest {

	/**
	 * Callback for a finished request; the result is a barcode, a raw response or null, depending
	 * on the call.
	 */
	public interface LeadRequestListener{
		public void onComplete(String result);
	}

	/**
	 * Each entry point starts a new thread and returns at once.
	 */
	public static void getLeads(Context context, LeadRequestListener listener){
		new GetThread(context, listener).start();
	}

	public static void addLead(Context context, LeadRequestListener listener, TCObject lead) {
		new AddThread(context, listener, lead).start();
	}

	public static void deleteLead(Context context, TCObject lead) {
		new DeleteThread(context, lead).start();
	}

	public static void sendLeads(Context context, LeadRequestListener listener, String email) {
		new SendThread(context, listener, email).start();
	}

	public static void sync(Context context, LeadRequestListener listener) {
		new SyncThread(context, listener).start();
	}

	/**
	 * Replaces the synced local leads with the server's list for this app and user.
	 */
	static class GetThread extends Thread{
		LeadRequestListener listener;
		private Context context;

		public GetThread(Context context, LeadRequestListener listener){
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void run() {
			super.run();
			String url = "https://api.leads.example/api/1.4/lead/get";
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
			String response = Internet.request(url, postparams);

			try {
				JSONObject json = new JSONObject(response);
				// A non-200 status returns before the listener block, so no callback runs; an
				// exception instead falls through and the callback still runs.
				if (!json.getString("status").equals("200")){
					return;
				}
				ContentValues cv = null;
				// Synced local rows are dropped. Unsynced ones stay for the next sync, and the
				// server's copy of such a lead is not added beside them.
				DB.getDatabase().delete("leads", "synced == ?", new String[] { "1" });

				JSONArray data = json.getJSONArray("data");
				int len = data.length();
				for(int i=0; i<len; i++){
					JSONObject lead = data.getJSONObject(i);
					// Leads flagged deleted on the server are skipped.
					if (!lead.getString("isdeleted").equals("1") && DB.getSize("leads", "id", lead.getString("id")) == 0) {
						cv = new ContentValues();

						// The server's tableid becomes attendeeid and its extra becomes barcode;
						// these rows are stored as already synced.
						cv.put("id", lead.getString("id"));
						cv.put("eventid", lead.getString("eventid"));
						cv.put("attendeeid", lead.getString("tableid"));
						cv.put("barcode", lead.getString("extra"));
						cv.put("deleted", "0");
						cv.put("synced", "1");

						DB.insert("leads", cv);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(context instanceof Activity && listener!=null){
				((Activity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onComplete(null);
					}
				});
			}
		}
	}

	/**
	 * Sends one lead to the server and then writes it locally whatever the outcome, so a failed
	 * add stays as an unsynced row for SyncThread.
	 */
	static class AddThread extends Thread{
		TCObject lead;
		LeadRequestListener listener;
		private Context context;

		public AddThread(Context context, LeadRequestListener listener, TCObject lead){
			this.lead = lead;
			this.listener = listener;
			this.context = context; 
		}

		@Override
		public void run() {
			super.run();

			// A new lead gets a random UUID; a lead passed in from SyncThread keeps its stored id,
			// so a retry updates the same row and sends the same id.
			String id = UUID.randomUUID().toString();
			if(lead.has("id")){
				id = lead.get("id");
			}

			String url = "https://api.leads.example/api/1.4/lead/add";
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			// The request key is an MD5 of a fixed prefix joined to the lead id.
			postparams.add(new BasicNameValuePair("key", Converter.md5("<api-key-salt>" + id)));
			postparams.add(new BasicNameValuePair("id", id));
			postparams.add(new BasicNameValuePair("appid", App.id));
			// A missing event or venue id is sent as "0".
			postparams.add(new BasicNameValuePair("eventid", lead.get("eventid", "0")));
			postparams.add(new BasicNameValuePair("venueid", lead.get("venueid", "0")));
			postparams.add(new BasicNameValuePair("leadcode", lead.get("barcode")));
			postparams.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
			String response = Internet.request(url, postparams);

			ContentValues cv = new ContentValues();
			String synced = "0";

			try {
				JSONObject json = new JSONObject(response);
				if (json.getString("status").equals("200")){
					synced = "1";
				}

				// The attendee link is stored only when the server matched one; "0" leaves the
				// column unset. A response that is not JSON leaves synced at "0".
				String attendeeid = json.getJSONObject("data").getString("tableid");
				if (!attendeeid.equals("0")){
					cv.put("attendeeid", attendeeid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			cv.put("id", id);
			cv.put("barcode", lead.get("barcode"));
			cv.put("deleted", "0");
			cv.put("eventid", lead.get("eventid"));
			cv.put("synced", synced);

			// Updates first so a retried lead overwrites its row; it inserts only when no row has
			// this id.
			int size = DB.getDatabase().update("leads", cv, "id == ?", new String[] { id });
			if (size == 0){
				DB.insert("leads", cv);
			}

			if(context instanceof Activity && listener!=null){
				((Activity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Passes the barcode, not the response, so the fragment can open a form
						// for it.
						listener.onComplete(lead.get("barcode"));
					}
				});
			}
		}
	}

	/**
	 * Deletes the lead on the server; the local row is removed only on status "200", and otherwise
	 * it stays for SyncThread to retry.
	 */
	private static class DeleteThread extends Thread {

		private Context context;
		private TCObject lead;

		public DeleteThread(Context context, TCObject lead) {
			this.context = context;
			this.lead = lead;
		}

		@Override
		public void run() {
			super.run();

			String url = "https://api.leads.example/api/1.4/lead/delete";
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			// The same key scheme as AddThread, built from the lead id.
			postparams.add(new BasicNameValuePair("key", Converter.md5("<api-key-salt>" + lead.get("id"))));
			postparams.add(new BasicNameValuePair("id", lead.get("id")));
			postparams.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
			String response = Internet.request(url, postparams);

			try {
				JSONObject json = new JSONObject(response);
				if (json.getString("status").equals("200")){
					DB.getDatabase().delete("leads", "id == ?", new String[] { lead.get("id") });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server to mail the user's leads to the given address and passes the raw response to
	 * the listener.
	 */
	static class SendThread extends Thread {
		LeadRequestListener listener;
		private Context context;
		private String email;

		public SendThread(Context context, LeadRequestListener listener, String email){
			this.context = context;
			this.listener = listener;
			this.email = email;
		}

		@Override
		public void run() {
			super.run();
			String url = "https://api.leads.example/api/1.4/lead/mail";
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
			postparams.add(new BasicNameValuePair("email", email));
			final String response = Internet.request(url, postparams);

			if(context instanceof Activity && listener !=null){
				((Activity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onComplete(response);
					}
				});
			}
		}
	}

	/**
	 * Syncs the whole leads table; the nested threads get no listener, and this thread's listener
	 * runs once at the end.
	 */
	static class SyncThread extends Thread{
		LeadRequestListener listener;
		private Context context;

		public SyncThread(Context context, LeadRequestListener listener){
			this.context = context;
			this.listener = listener;
		}

		@Override
		public void run() {
			super.run();

			// Push pending local changes first, then reload the list from the server (all on this thread)
			List<TCObject> leads = DB.getListFromDb("leads", "synced == '0' AND deleted", "0");
			for (TCObject lead : leads){
				// run() rather than start(), so each add finishes before the next step begins.
				AddThread add = new AddThread(context, null, lead);
				add.run();
			}

			// Rows deleted locally whose server delete has not yet succeeded.
			leads = DB.getListFromDb("leads", "synced == '0' AND deleted", "1");
			for (TCObject lead : leads){
				DeleteThread delete = new DeleteThread(context, lead);
				delete.run();
			}

			// This runs last, so the list it loads holds the changes pushed above.
			GetThread get = new GetThread(context, null);
			get.run();

			if(context instanceof Activity && listener!=null){
				((Activity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onComplete(null);
					}
				});
			}
		}
	}
}
