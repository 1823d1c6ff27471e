/*
 * Drives the lead tracking screen, which is reached by tapping the grid item with id 107 as a
 * given user. The tests scan codes through the scanner activity and hand its result back, swipe
 * rows away, and then check both the local leads table and the calls LocalServer recorded.
 * LocalServer.down makes requests fail; it is static, so the @After hook resets it for the next
 * test. serverHas seeds a lead by calling the add endpoint directly before the screen opens.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.leadtracking.util.LeadRequest;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import static com.melvovio.stubs.Start.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LeadTrackingTest {
	/**
	 * LocalServer records requests to this base under their path, which last() reads back as
	 * "/api/1.4/lead/...".
	 */
	static final String API = "https://api.leads.example/api/1.4/lead/";
	/**
	 * grid is kept so that reopen can tap the item again; screen is the current lead tracking
	 * activity, used by shows, scan and swipeFirst.
	 */
	Activity grid, screen;

	@After
	public void up() {
		LocalServer.down = false;
	}

	/** Signed in as user (with that lead form), from the start to the first event's lead tracking. */
	Activity open(String user, String form) {
		grid = StartTest.tap(StartTest.start(), android.R.id.list, 0);
		ContentValues cv = new ContentValues();
		cv.put("id", user);
		cv.put("leadformid", form);
		// The user row goes in after the grid opens but before the lead screen starts; a null form
		// is stored as a null column value.
		DB.insert("user", cv);
		return reopen();
	}

	Activity reopen() {
		AdapterView<?> g = (AdapterView<?>) grid.findViewById(R.id.grid);
		int i = 0;
		// The item with id "107" must be present in the grid.
		while (!"107".equals(((TCObject) g.getItemAtPosition(i)).get("id")))
			i++;
		// Assigning screen makes every helper act on the newly opened instance.
		return screen = StartTest.tap(grid, R.id.grid, i);
	}

	boolean shows(String text) {
		return Start.texts(screen).contains(text);
	}

	void scan(String code) {
		screen.findViewById(R.id.add_button).performClick();
		// The add button starts the scanner activity, and the code is typed into it instead of
		// read by a camera.
		Activity scanner = Start.next(screen);
		((EditText) scanner.findViewById(R.id.scan_code)).setText(code);
		scanner.findViewById(R.id.scan_button).performClick();
		// receiveResult gives the screen the scanner's result code and intent, as onActivityResult
		// would.
		shadowOf(screen).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	static void serverHas(String user, String id, String code) {
		LocalServer.start();
		// The lead is added on the server side only; opening the screen syncs it into the local
		// table.
		Internet.request(API + "add", Arrays.asList(new BasicNameValuePair("id", id), new BasicNameValuePair("userid", user),
				new BasicNameValuePair("eventid", "1"), new BasicNameValuePair("leadcode", code)));
	}

	void swipeFirst() {
		View row = ((AdapterView<?>) screen.findViewById(android.R.id.list)).getChildAt(0);
		// y is the middle of the first row. With obtain(downTime, eventTime, action, x, y, meta),
		// x goes 10 to 60 to 300, a rightward swipe made at time 0.
		float y = row.getTop() + row.getHeight() / 2f;
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_UP, 300 } })
			screen.findViewById(android.R.id.list).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
	}

	static String last(String method, String key) {
		List<java.util.Map<String, String>> calls = LocalServer.received(method);
		// The newest call is the last one in the list; there must be at least one.
		return calls.get(calls.size() - 1).get(key);
	}

	@Test
	public void openingSyncsAndListsTheUsersLeads() {
		serverHas("u1", "L1", "B-1002");
		open("u1", null);
		until(() -> shows("Erik Jansen\nBluefield Studio"));
		// After the sync, synced is "1" for the row fetched from the server.
		assertEquals("1", DB.getFirstObject("leads", "id", "L1").get("synced"));
		// The list still shows after the screen is rebuilt.
		StartTest.reattach(screen);
		assertTrue(shows("Erik Jansen\nBluefield Studio"));
	}

	@Test
	public void scanningABadgeAddsTheAttendeeAndOpensTheLeadForm() {
		open("u2", "2");
		scan("B-1001");
		Activity form = Start.next(screen);
		assertTrue(Start.texts(form).contains("Interest\nB-1001\nFollow-up notes"));
		assertTrue(shows("Dana Moreau\nOrbitware"));
		// The add call carries the signed-in user's id.
		assertEquals("u2", last("/api/1.4/lead/add", "userid"));
	}

	@Test
	public void scanningAMailtoOrAVCardShowsItsAddressOrName() {
		open("u3", null);
		scan("MAILTO:Ann@Example.com");
		// A mailto code shows its address in lower case, a vCard shows its FN name, and a vCard
		// without FN shows its raw text.
		until(() -> shows("ann@example.com"));
		scan("BEGIN:VCARD\nVERSION:3.0\nFN:Ina Park\nEND:VCARD");
		until(() -> shows("Ina Park"));
		scan("BEGIN:VCARD\nVERSION:3.0\nEMAIL:jo@example.com\nEND:VCARD");
		until(() -> shows("BEGIN:VCARD\nVERSION:3.0\nEMAIL:jo@example.com\nEND:VCARD"));
	}

	@Test
	public void scanningACodeAlreadyListedAddsNothing() {
		open("u4", null);
		scan("B-1003");
		until(() -> shows("Fatima Haddad"));
		int adds = LocalServer.received("/api/1.4/lead/add").size();
		scan("B-1003");
		// A repeated code shows no dialog, sends no add call and keeps a single row.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(adds, LocalServer.received("/api/1.4/lead/add").size());
		assertEquals(1, DB.getSize("leads"));
	}

	@Test
	public void swipingALeadAwayDeletesItOnTheServerThenLocally() {
		serverHas("u5", "L5", "B-1004");
		open("u5", null);
		until(() -> shows("Gustav Berg"));
		swipeFirst();
		// The swipe removes the row from both the list and the table; the delete call carries the
		// lead's id.
		until(() -> !shows("Gustav Berg") && DB.getSize("leads") == 0);
		assertEquals("L5", last("/api/1.4/lead/delete", "id"));
	}

	@Test
	public void changesMadeWhileTheServerIsDownAreSentByTheNextSync() {
		serverHas("u6", "L6", "B-1002");
		open("u6", null);
		until(() -> shows("Erik Jansen"));
		LocalServer.down = true;
		swipeFirst();
		scan("B-1001");
		until(() -> shows("B-1001"));
		assertFalse(shows("Erik Jansen"));
		// While the server is down, the swiped lead and the new scan both stay locally with synced
		// "0".
		assertEquals(2, DB.getSize("leads", "synced", "0"));
		LocalServer.down = false;
		boolean[] fetched = new boolean[1];
		LeadRequest.getLeads(screen, result -> fetched[0] = true);
		until(() -> fetched[0]);
		// A plain getLeads fetch pushes neither of them, and the swiped lead's row is still
		// stored.
		assertEquals(2, DB.getSize("leads", "synced", "0"));
		assertEquals(1, DB.getSize("leads", "id", "L6"));
		// Reopening the screen sends both pending changes: the scanned code now shows its
		// attendee's name, and nothing is left unsynced.
		reopen();
		until(() -> shows("Dana Moreau"));
		assertFalse(shows("Erik Jansen"));
		assertEquals(0, DB.getSize("leads", "synced", "0"));
	}

	@Test
	public void receiveAsksForAnAddressFirstThenMailsTheLeads() {
		open("u7", null);
		// Menu item 649 first asks for an address in a dialog.
		shadowOf(screen).clickMenuItem(649);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("me@example.com");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "An email has been sent.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals("me@example.com", last("/api/1.4/lead/mail", "email"));
		LocalServer.down = true;
		// This time no address is entered, yet the request still reaches the failing server, so
		// the first address is reused.
		shadowOf(screen).clickMenuItem(649);
		until(() -> screen.getString(R.string.somethingwrong).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}
}
