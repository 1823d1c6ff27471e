/*
 * Builds a title field and a text field in code. The Save menu item writes a note row from them
 * and the arguments, passes the stored row to NotesSync, and goes back.
 */
package com.melvovio.app.modules.notes;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.UUID;

/**
 * A new note of "type"/"typeid" in "eventid": a title and a text; saving stores it, sends it to the
 * server and closes.
 */
public class NoteAddFragment extends BaseFragment {

	/**
	 * Menu item id of the save action.
	 */
	private static final int SAVE = 353;
	private EditText title, text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		title = new EditText(getActivity());
		title.setHint(R.string.notetitle);
		layout.addView(title);
		text = new EditText(getActivity());
		text.setHint(R.string.notetext);
		layout.addView(text);
		return layout;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, SAVE, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == SAVE) {
			Bundle args = getArguments();
			String userid = UserModule.getUserId(getActivity());
			ContentValues cv = new ContentValues();
			// The next id is one above the highest numeric id, or "1" on an empty table. For
			// example, ids 3 and 10 sort as numbers under "id +0 DESC", giving 10 and so "11". A
			// non-numeric top id makes Integer.valueOf throw.
			cv.put("id", DB.getSize("note") == 0 ? "1" : String.valueOf(Integer.valueOf(DB.getFirstObject("note", "id +0 DESC").get("id")) + 1));
			cv.put("userid", userid);
			cv.put("eventid", args.getString("eventid"));
			cv.put("type", args.getString("type"));
			cv.put("typeid", args.getString("typeid"));
			// A random guid lets the row be found again below without relying on the id.
			cv.put("guid", UUID.randomUUID().toString());
			cv.put("title", title.getText().toString());
			cv.put("text", text.getText().toString());
			DB.insert("note", cv);
			// NotesSync gets the row as the database stored it, read back by its guid.
			NotesSync.add(getActivity(), userid, DB.getFirstObject("note", "guid", cv.getAsString("guid")));
			// Goes back once the note is stored and handed on.
			getActivity().onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
