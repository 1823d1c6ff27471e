/*
 * Lists the user's notes for one event from the local "note" table. When a type is given, it shows
 * only the notes of that one object. A parallel list, notes, holds the rows behind the list, so a
 * long-pressed position leads back to its note. The list reloads on every resume, so a note saved
 * in the add screen appears on return. A long press removes the note locally and through
 * NotesSync, then reloads.
 */
package com.melvovio.app.modules.notes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseListFragment;
import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of an object ("type"/"typeid", such as a speaker) or, opened as the notes module (with
 * a "launcherid"), all notes of "eventid". It fetches the user's notes from the server; a long
 * press deletes a note; the menu adds a note or mails the notes.
 */
public class NotesListFragment extends BaseListFragment implements AdapterView.OnItemLongClickListener {

	/**
	 * Menu item ids. They only need to differ from each other and from other items in the same
	 * menu.
	 */
	private static final int ADD = 351;
	private static final int MAIL = 352;
	/**
	 * Both stay null when the screen is opened as a module, and load() takes a null type to mean
	 * every note of the event.
	 */
	private String type, typeid;
	/**
	 * Filled one entry per adapter row, in the same order, so a list position is used directly as
	 * an index here.
	 */
	private final List<TCObject> notes = new ArrayList<TCObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// LauncherUtil also passes "type" and "typeid" (for example "eventid" and the event's id),
		// but this check ignores them, so the module shows every note rather than filtering on
		// them.
		if (!getArguments().containsKey("launcherid")) {
			type = getArguments().getString("type");
			typeid = getArguments().getString("typeid");
		}
		NotesSync.get(UserModule.getUserId(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		notes.clear();
		List<Object> rows = new ArrayList<Object>();
		// Adding 0 makes SQLite order the ids as numbers, so "10" comes after "9" instead of after
		// "1".
		for (TCObject note : DB.getListFromDb("note", "eventid", getArguments().getString("eventid"), "id +0 ASC")) {
			// typeid.equals is called whenever type is set, so a "type" argument must come with a
			// "typeid".
			if (type == null || (type.equals(note.get("type")) && typeid.equals(note.get("typeid")))) {
				notes.add(note);
				rows.add(new TCListObject(note.get("id"), note.get("title"), note.get("text"), null, null, false));
			}
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(rows, 0, false));
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The note is read from notes before load() clears and refills that list.
		DB.remove("note", "id", notes.get(position).get("id"));
		NotesSync.remove(notes.get(position));
		load();
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(0, ADD, 0, R.string.addnote);
		menu.add(0, MAIL, 0, R.string.mailnotes);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ADD) {
			Intent intent = new Intent();
			// On the module path, type and typeid are null, so the add screen receives null extras
			// for both.
			intent.putExtra("type", type);
			intent.putExtra("typeid", typeid);
			intent.putExtra("eventid", getArguments().getString("eventid"));
			Navigation.open(getActivity(), intent, Navigation.NOTES_ADD, getString(R.string.addnote));
		} else if (item.getItemId() == MAIL) {
			new EmailDialog(getActivity(), new EmailDialog.EmailDialogListener() {
				@Override
				public void onFinish() {
					// Notes are sent only after the dialog finishes, once the e-mail address has
					// been asked for.
					NotesSync.sendNotes(getActivity());
				}
			}).show();
		}
		return super.onOptionsItemSelected(item);
	}
}
