/*
 * Shows the user's scanned leads as a list and lets them scan new ones, swipe them away and have
 * the leads mailed to them. Rows are rebuilt from the local leads table, joined with attendees,
 * each time onResume runs. LeadRequest's background threads do the server work and call back on
 * the UI thread; addListener and syncListener then call onResume so the list shows the new table
 * contents. A freshly inflated view starts a sync once. The one ProgressDialog is created in
 * onActivityCreated and shown around add and mail requests.
 */
package com.melvovio.app.modules.leadtracking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.modules.leadtracking.util.LeadRequest;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.SwipeDismissListViewTouchListener;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.SearchBar;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeadTrackingFragment extends BaseListFragment {
	/**
	 * Created only when the view is not retained; shown by mail() and onActivityResult, dismissed
	 * by addListener and sendListener.
	 */
	private ProgressDialog dialog;
	/**
	 * Replaced on every onResume; the swipe callback reads and removes items from whichever
	 * adapter is current.
	 */
	private TCListObject.TCListObjectAdapter adapter;
	/**
	 * Read from the "eventid" argument in onActivityCreated and stored on each newly scanned lead.
	 */
	private String eventid;

	/**
	 * Request code for the scanner activity, matched in onActivityResult.
	 */
	private final int SCAN = 650;
	/**
	 * Menu item id for the mail action, matched in onOptionsItemSelected.
	 */
	private final int MAIL = 649;

	/**
	 * Runs on the UI thread after AddThread has written the lead locally; its argument is the
	 * scanned barcode, not a server response.
	 */
	private LeadRequest.LeadRequestListener addListener = new LeadRequest.LeadRequestListener() {

		@Override
		public void onComplete(String barcode) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Reloads the list from the database so the new lead is shown before any form opens.
			onResume();


			String formid = UserModule.getLeadFormId(getActivity());
			// A form opens only when a lead form id is set; both null and the literal text "null"
			// count as unset.
			if (formid != null && !formid.equals("null")) {
				Intent intent = new Intent();
				intent.putExtra("formid", formid);
				intent.putExtra("barcode", barcode);
				Navigation.open(getActivity(), intent, Navigation.FORM, "");
			}
		}
	};

	/**
	 * Called once SyncThread has pushed pending changes and reloaded leads from the server.
	 */
	private LeadRequest.LeadRequestListener syncListener = new LeadRequest.LeadRequestListener() {

		@Override
		public void onComplete(String result) {
			onResume();
		}
	};

	/**
	 * Gets the raw mail response; success needs a JSON body whose status is the string "200".
	 */
	private LeadRequest.LeadRequestListener sendListener = new LeadRequest.LeadRequestListener() {

		@Override
		public void onComplete(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("status").equals("200")) {
					succes();
				} else {
					fail();
				}
			} catch (Exception e) {
				// A response that is not JSON or has no status lands here and also shows the
				// failure alert.
				e.printStackTrace();
				fail();
			}
		}

		private void succes() {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setMessage("An email has been sent.");
			alert.setPositiveButton(getString(android.R.string.ok), null);
			alert.show();
		}

		private void fail() {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			alert.setMessage(R.string.somethingwrong);
			alert.setPositiveButton(getString(android.R.string.ok), null);
			alert.show();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; a second call reuses it and sets
		// retained, which makes onActivityCreated skip its one-time setup.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_lead_tracking, container, false);
		} else {
			retained = true;
			// Detaches the kept view from its old parent so it can be returned and attached again.
			if (v.getParent() != null)
				((ViewGroup)v.getParent()).removeView(v);
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Deleted leads are left out; the LEFT JOIN keeps leads without an attendee, and the alias
		// makes id the lead's id rather than the attendee's.
		List<TCObject> leads = DB.getQueryFromDb("SELECT *, leads.id AS id FROM leads LEFT JOIN attendees ON leads.attendeeid == attendees.id WHERE leads.deleted == '0'");
		List<Object> items = new ArrayList<Object>();

		for (TCObject lead : leads) {

			// Leads linked to an attendee show name and company from the joined attendee row.
			if (lead.has("attendeeid") && !lead.get("attendeeid").equals("0")) {

				items.add(new TCListObject(lead.get("id"), lead.get("firstname") + " " + lead.get("name"), lead.get("company"), null, lead.get("imageurl", "")));

			} else {
				
				// No attendee linked: show the scanned code itself
				String barcode = lead.get("barcode");
				// Unlinked leads with a missing or empty barcode get no row.
				if (barcode != null && !barcode.equals("")){
					if (barcode.toLowerCase().startsWith("mailto:")){
						barcode = barcode.toLowerCase().replace("mailto:", "");
					}
					
					
					// Only the first card's formatted name is shown; a card without one shows as
					// scanned.
					if (barcode.startsWith("BEGIN:VCARD")) {
						VCard vcard = Ezvcard.parse(barcode).first();
						if (vcard != null && vcard.getFormattedName() != null)
							barcode = vcard.getFormattedName().getValue();
					}
					items.add(new TCListObject(lead.get("id"), barcode, null, null, null));
				}
				
			}
		}

		adapter = new TCListObject.TCListObjectAdapter(items, 1);
		setListAdapter(adapter);
		
		// Shows the empty-state view when no lead produced a row.
		getView().findViewById(R.id.no_content).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

		ListView listView = getListView();

		// A new swipe listener is set on every resume and replaces the earlier one on the
		// ListView.
		SwipeDismissListViewTouchListener listener = new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {

			@Override
			public boolean canDismiss(int position) {
				return true;
			}

			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
				// Positions come highest first, so removing one item does not shift the positions
				// still to be handled.
				for (int position : reverseSortedPositions) {
					TCListObject tlo = (TCListObject) adapter.getItem(position);
					// Marks the row deleted in the database before it leaves the adapter.
					deleteLead(tlo.getId());
					adapter.remove(tlo);
				}
			}
		});
		listView.setOnTouchListener(listener);
		listView.setOnScrollListener(listener.makeScrollListener());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Looks the lead up again by id; only attendee-linked leads open a detail screen, and a
		// tap on any other lead does nothing.
		TCObject lead = DB.getFirstObject("leads", "id", ((TCListObject)l.getItemAtPosition(position)).getId());

		if (lead.has("attendeeid") && !lead.get("attendeeid").equals("0")) {
			Intent intent = new Intent();
			intent.putExtra("id", lead.get("attendeeid"));
			Navigation.open(getActivity(), intent, Navigation.ATTENDEE_DETAIL, getString(R.string.detail));
		}
	}

	/**
	 * Soft-deletes at once: deleted "1" hides the lead from onResume's query, and synced "0" lets
	 * SyncThread retry the server delete if DeleteThread's request does not succeed. The row is
	 * read before the update so DeleteThread gets the lead's id.
	 */
	private void deleteLead(String id) {
		TCObject lead = DB.getFirstObject("leads", "id", id);
		ContentValues cv = new ContentValues();
		cv.put("synced", "0");
		cv.put("deleted", "1");
		DB.getDatabase().update("leads", cv, "id == ?", new String[] { id });

		LeadRequest.deleteLead(getActivity(), lead);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		SearchBar search = new SearchBar(this);
		search.onCreateOptionsMenu(menu, inflater);

		// The item title is the receive label followed by the screen title.
		MenuItem item = menu.add(0, MAIL, 0, getString(R.string.receive) 
				+ " " + getTitle());
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(UI.getColorOverlay(R.drawable.icon_email, LO.getLo("navigationColor")));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MAIL:
			mail();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A saved email is used directly; with none, the email dialog is shown and mail() runs again
	 * when it finishes, repeating the check.
	 */
	private void mail() {
		String email = EmailDialog.getEmail(getActivity());
		if (email.equals("")) {
			new EmailDialog(getActivity(), new EmailDialog.EmailDialogListener() {

				@Override
				public void onFinish() {
					mail();
				}
			}).show();
		} else {
			dialog.show();
			LeadRequest.sendLeads(getActivity(), sendListener, email);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		eventid = getArguments().getString("eventid");

		// One-time setup: the dialog, the add button and the first sync run only for a freshly
		// inflated view.
		if (!retained) { 
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getString(R.string.loading));
			dialog.setCancelable(false);

			ImageView add = (ImageView) getView().findViewById(R.id.add_button);

			ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
			drawable.getPaint().setColor(LO.getLo("navbarColor"));
			// On a white navbar the QR icon is tinted with the navigation colour; other navbar
			// colours keep the layout's icon.
			if (LO.getLo("navbarColor") == Color.WHITE){
				add.setImageDrawable(UI.getColorOverlay(R.drawable.icon_qr, LO.getLo("navigationColor")));
			}
			add.setBackgroundDrawable(drawable);

			add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Navigation.openForResult(getActivity(), new Intent(), Navigation.SCAN, "", SCAN);
				}
			});

			// Pushes unsynced changes and reloads leads; syncListener refreshes the list when
			// done.
			LeadRequest.sync(getActivity(), syncListener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the scanner that carry data are handled.
		if(requestCode == SCAN && data!=null){
			String barcode = data.getStringExtra("SCAN_RESULT");

			// A barcode already held by a non-deleted lead is skipped, so scanning the same code
			// again adds nothing.
			if (DB.getSize("leads", "deleted == '0' AND barcode", barcode) > 0) {
				// Already exists
			} else {
				dialog.show();

				// The new lead has no id yet; AddThread gives it one.
				TCObject lead = new TCObject();
				lead.vars.put("barcode", barcode);
				lead.vars.put("eventid", eventid);

				LeadRequest.addLead(getActivity(), addListener, lead);
			}
		}
	}
}
