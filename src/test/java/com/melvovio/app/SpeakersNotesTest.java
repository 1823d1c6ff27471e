/*
 * Drives the app through Robolectric from the event list to a speaker's screen and checks what it
 * shows, the dial and mail intents it starts, its sessions, its rating and question forms, and its
 * notes. The helpers chain together: grid opens the first event and passes a user row with the
 * given id to DB.insert, speaker goes from that grid through Sessions and a session to the
 * speaker's cell, and cell clicks a shown text and returns what Start.next gives for that screen.
 * The note tests read LocalServer.received to see what the app sent, waiting through waitFor until
 * no background note thread is left.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import static com.melvovio.stubs.Start.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeakersNotesTest {

	/**
	 * Each test passes its own user id, and the e-mail is built from it as "u" + id + a fixed
	 * domain, so id 4 gives the email that the addNote check expects and id 5 the one sendNote
	 * must carry.
	 */
	static Activity grid(String userid) {
		Activity grid = StartTest.tap(StartTest.start(), android.R.id.list, 0);
		ContentValues user = new ContentValues();
		user.put("id", userid);
		user.put("email", "u" + userid + "@example.com");
		DB.insert("user", user);
		return grid;
	}

	/**
	 * The session and the speaker are both found by text, not by position: the session by the
	 * prefix of its row's title through StartTest.tap, and the speaker by an exact TextView match
	 * through cell.
	 */
	static Activity speaker(Activity grid, String session, String name) {
		Activity sessions = StartTest.tap(grid, R.id.grid, "Sessions");
		return cell(StartTest.tap(sessions, android.R.id.list, session), name);
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text. A view's own text is
	 * checked before its children, and a leaf that is not a ViewGroup and does not match ends its
	 * branch with null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The click is performed on the parent of the matched TextView, not on the TextView itself. A
	 * text that no view shows exactly makes find return null, and this line then throws a
	 * NullPointerException.
	 */
	static void click(Activity a, String text) {
		((View) find(a.getWindow().getDecorView(), text).getParent()).performClick();
	}

	static Activity cell(Activity a, String text) {
		click(a, text);
		return Start.next(a);
	}

	/**
	 * Every screen in these tests keeps its content fragment in contentbox1. The cast fails for an
	 * activity that is not a BaseActivity.
	 */
	static Fragment fragment(Activity a) {
		return ((BaseActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentbox1);
	}

	/**
	 * Builds a fresh menu through the fragment's own onCreateOptionsMenu, as the action bar would,
	 * and selects each item whose title equals title. A title with no match selects nothing and
	 * raises no error.
	 */
	static void menu(Activity a, String title) {
		RoboMenu menu = new RoboMenu(a);
		fragment(a).onCreateOptionsMenu(menu, a.getMenuInflater());
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(title))
				fragment(a).onOptionsItemSelected(menu.getItem(i));
	}

	/** Waits for the notes sent and fetched in the background, until done. */
	static void waitFor(BooleanSupplier done) {
		// The condition is read only once no live thread has a class name containing NotesSync. So
		// a done that is already true still waits for the send or fetch thread to end.
		until(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().contains("NotesSync"))
					return false;
			return done.getAsBoolean();
		});
	}

	/**
	 * received returns a copy of the calls in arrival order, so the last element is the newest
	 * call. With no call yet, get(-1) throws IndexOutOfBoundsException, which is why the waits
	 * test size() > 0 first.
	 */
	static Map<String, String> last(String method) {
		List<Map<String, String>> calls = LocalServer.received(method);
		return calls.get(calls.size() - 1);
	}

	@Test
	public void aSessionsSpeakerShowsWhoTheyAreAndCallsMailsAndListsTheirSessions() {
		// The expected string fixes the order of the rows: header, name, job line, description,
		// phone, e-mail, then the four action rows.
		Activity ann = speaker(grid("1"), "Opening keynote", "Ann Lee");
		assertTrue(Start.texts(ann).contains("Detail\nAnn Lee\nCTO, Northwind Labs\nAnn builds developer tools.\n+32 9 123 45 67\nann.lee@example.com\nShow sessions\nAsk a question\nRate this\nNotes\n"));
		click(ann, "+32 9 123 45 67");
		Intent call = shadowOf(ann).getNextStartedActivity();
		// Action and data are joined into one string so that a mismatch shows both. The number
		// goes into the tel: URI as shown, spaces kept, under ACTION_DIAL, which opens the dialer
		// without placing the call.
		assertEquals(Intent.ACTION_DIAL + " tel:+32 9 123 45 67", call.getAction() + " " + call.getData());
		click(ann, "ann.lee@example.com");
		Intent mail = shadowOf(ann).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " mailto:ann.lee@example.com", mail.getAction() + " " + mail.getData());

		// A speaker with two sessions opens a list in which each entry gives the title, the time
		// range and the room, with the keynote first.
		Activity sessions = cell(ann, "Show sessions");
		assertTrue(Start.texts(sessions).endsWith("Ann Lee\nOpening keynote\n2027-04-12 09:00:00 - 2027-04-12 10:00:00\nMain Stage\nClosing panel\n2027-04-12 16:00:00 - 2027-04-12 17:00:00\nMain Stage\n"));
	}

	@Test
	public void aSpeakerWithoutPictureShowsInitialsWithoutDescriptionHidesItAndOneSessionOpensAtOnce() {
		Activity grid = grid("2");
		Activity bram = speaker(grid, "Design systems at scale", "Bram Vos");
		// With no picture, the header shows the initials of the two-word name ahead of the name
		// and the job line.
		assertTrue(Start.texts(bram).contains("BV\nBram Vos\nLead designer, Bluefield Studio\nBram cares"));
		// This speaker has one session, so Show sessions lands on that session's own screen
		// (title, time with room, description, speaker) instead of a list.
		assertTrue(Start.texts(cell(bram, "Show sessions")).contains("Design systems at scale\n2027-04-12 13:00:00 - 2027-04-12 14:00:00, Room B\nKeeping many products consistent.\nBram Vos\n"));

		Activity clara = speaker(grid, "Building offline-first apps", "Clara Dupont");
		// A speaker with no description hides both the description view and its separator, so no
		// empty block is left.
		assertEquals(View.GONE, clara.findViewById(R.id.description).getVisibility());
		assertEquals(View.GONE, clara.findViewById(R.id.descriptionsep).getVisibility());
	}

	@Test
	public void ratingOpensTheNativeFormOfTheSpeakerAndQuestionTheWebForm() {
		Activity ann = speaker(grid("3"), "Opening keynote", "Ann Lee");
		Activity form = cell(ann, "Rate this");
		// Rating stays inside the app: the form screen is titled Rate this and shows the speaker's
		// name under its first question.
		assertEquals("Rate this", StartTest.title(form));
		assertTrue(Start.texts(form).contains("Overall rating\nAnn Lee\nWhat did you like most?\n"));

		WebView web = (WebView) fragment(cell(ann, "Ask a question")).getView();
		// The question form is a web page whose URL names speaker as the data source and the
		// parent, gives the speaker's id 1 as datasourceparentid, and adds nonavbar=1.
		assertEquals("http://localhost:8765/forms/question?x=1&datasource=speaker&datasourceparent=speaker&datasourceparentid=1&nonavbar=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aSpeakersNoteIsStoredSentListedAndDeleted() throws Exception {
		Activity ann = speaker(grid("4"), "Opening keynote", "Ann Lee");
		// Add note is on the speaker fragment's menu. The form it starts holds the title field as
		// child 0 and the text field as child 1.
		menu(ann, "Add note");
		Activity add = Start.next(ann);
		ViewGroup form = (ViewGroup) fragment(add).getView();
		((EditText) form.getChildAt(0)).setText("Ask Ann");
		((EditText) form.getChildAt(1)).setText("About the roadmap");
		menu(add, "Save");
		assertTrue(add.isFinishing());
		final TCObject note = DB.getFirstObject("note", "title", "Ask Ann");
		// The guid differs per note, so it is read back through DB.getFirstObject. The TreeMap
		// sorts the keys so the string compares in a fixed order; type speakers with typeid 1 ties
		// the note to this speaker, and userid 4 comes from grid("4").
		assertEquals("{eventid=1, guid=" + note.get("guid") + ", id=1, text=About the roadmap, title=Ask Ann, type=speakers, typeid=1, userid=4}", new java.util.TreeMap<>(note.vars).toString());
		// LocalServer's call lists are static and only grow, so addNote calls from earlier tests
		// may be there. The wait therefore checks that the newest addNote carries this note's
		// guid, not just that one arrived.
		waitFor(() -> LocalServer.received("addNote").size() > 0 && last("addNote").get("guid").equals(note.get("guid")));
		// As sent, the note's text is message, its type is object and its typeid is objectid, and
		// the user's e-mail, appid 1 and venueid 0 are added.
		assertEquals("{appid=1, email=u4@example.com, eventid=1, guid=" + note.get("guid") + ", message=About the roadmap, object=speakers, objectid=1, title=Ask Ann, userid=4, venueid=0}", new java.util.TreeMap<>(last("addNote")).toString());

		Activity notes = cell(ann, "Notes");
		// A speaker's notes screen is titled with the speaker's name, not with Notes.
		assertEquals("Ann Lee", StartTest.title(notes));
		// An always-true condition makes waitFor wait only for the NotesSync threads, here the
		// fetch that opening the list starts.
		waitFor(() -> true); // the fetch of the user's notes
		assertTrue(Start.texts(notes).contains("Ask Ann\nAbout the roadmap\n"));
		ListView list = (ListView) notes.findViewById(android.R.id.list);
		// A long click on the first row deletes the note: the list empties, DB.getSize("note")
		// gives 0, and the removeNote call carries the same guid.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(0, list.getCount());
		assertEquals(0, DB.getSize("note"));
		waitFor(() -> last("removeNote").get("guid").equals(note.get("guid")));
	}

	@Test
	public void theNotesModuleFetchesTheUsersNotesOnceAndMailsThem() throws Exception {
		Activity grid = grid("5");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each pair is split on spaces and then on '=', so no value here may hold a space or an
		// '='.
		for (String p : "userid=5 guid=web5 object=session objectid=2 eventid=1 title=Seen message=Online".split(" "))
			params.add(new BasicNameValuePair(p.split("=")[0], p.split("=")[1]));
		// The note exists only on the server until the app fetches it.
		Internet.request("addNote", params);
		// Counted before Notes is opened, since getNotes calls from earlier tests stay in the
		// server's list.
		int fetched = LocalServer.received("getNotes").size();
		StartTest.tap(grid, R.id.grid, "Notes");
		// The first open fetches the note; the wait ends when DB.getSize for guid web5 gives 1.
		waitFor(() -> DB.getSize("note", "guid", "web5") == 1);
		Activity notes = StartTest.tap(grid, R.id.grid, "Notes");
		// The second open fetches again, so there are two getNotes calls in all since fetched, yet
		// the count stays at 1 and a fetched note is not stored twice. The object session that the
		// server holds comes back as type sessions.
		waitFor(() -> LocalServer.received("getNotes").size() == fetched + 2);
		assertEquals(1, DB.getSize("note"));
		assertEquals("sessions", DB.getFirstObject("note").get("type"));
		assertTrue(Start.texts(notes).contains("Notes\nSeen\nOnline\n"));

		menu(notes, "Mail notes");
		// Mail notes first asks for confirmation, and the positive button starts the send.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> LocalServer.received("sendNote").size() > 0 && last("sendNote").get("email").equals("u5@example.com"));
		// The notes go as one JSON array holding each note's title, description, object and
		// objectid.
		assertEquals("[{\"noteDescription\":\"Online\",\"noteTitle\":\"Seen\",\"object\":\"sessions\",\"objectid\":\"2\"}]", last("sendNote").get("notes"));
	}
}
