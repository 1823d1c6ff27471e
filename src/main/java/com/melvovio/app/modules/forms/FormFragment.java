/*
 * Builds the form's view in code from its formfields rows and keeps the inputs in the same order
 * as the fields, so sending can pair them by index. Sending collects the answers as JSON keyed by
 * field id, posts them on a plain thread and goes back at once.
 */
package com.melvovio.app.modules.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * A native form: the form of the "formid" argument, or else the form of the "launcherid"
 * launcher; each field a labelled input. The "barcode" argument, or else the first value that the
 * "query" argument selects, fills the first field. Sending posts the answers and closes.
 */
public class FormFragment extends BaseFragment {

	/**
	 * Menu item id of the send action, matched in onOptionsItemSelected.
	 */
	private static final int SEND = 771;
	private String formid;
	/**
	 * inputs.get(i) is the input of fields.get(i).
	 */
	private final List<EditText> inputs = new ArrayList<EditText>();
	private List<TCObject> fields;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The launcher lookup is the default argument, so it runs even when "formid" is given.
		formid = args.getString("formid", DB.getFirstObject("forms", "launcherid", args.getString("launcherid")).get("id"));
		// The +0 orders order_value as a number, so 2 comes before 10.
		fields = DB.getListFromDb("formfields", "formid", formid, "order_value +0 ASC");
		String first = args.getString("barcode");
		if (first == null && args.getString("query") != null) {
			List<TCObject> rows = DB.getQueryFromDb(args.getString("query"));
			// Takes the first value of the first row, in the iteration order of its vars; no rows,
			// or an empty row, leaves the field blank.
			first = rows.isEmpty() || rows.get(0).vars.isEmpty() ? null : rows.get(0).vars.values().iterator().next();
		}
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		for (TCObject field : fields) {
			TextView label = new TextView(getActivity());
			label.setText(field.get("label"));
			layout.addView(label);
			EditText input = new EditText(getActivity());
			// inputs is empty only for the first field, so only that field gets the prefill.
			if (inputs.isEmpty() && first != null)
				input.setText(first);
			inputs.add(input);
			layout.addView(input);
		}
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(layout);
		return scroll;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, SEND, 0, R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == SEND) {
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appid", App.id));
			params.add(new BasicNameValuePair("formid", formid));
			params.add(new BasicNameValuePair("userid", UserModule.getUserId(getActivity())));
			JSONObject answers = new JSONObject();
			try {
				// Any failure while filling the JSON is rethrown unchecked.
				for (int i = 0; i < fields.size(); i++)
					answers.put(fields.get(i).get("id"), inputs.get(i).getText().toString());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			params.add(new BasicNameValuePair("answers", answers.toString()));
			// The request runs off the main thread and its result is not read; the screen closes
			// without waiting.
			new Thread() {
				@Override
				public void run() {
					Internet.request("sendForm", params);
				}
			}.start();
			getActivity().onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
