/*
 * Drives the conference bag, personal program and favorites screens under Robolectric against a
 * local HTTP server, starting each test from the first event's module grid. The helpers follow one
 * pattern: tap or click, idle the main looper so posted work runs, then read the next activity or
 * the list on screen. until waits for work on background threads, such as sync requests. Each test
 * sets its own device id, and the server keeps a bag per device, so each test works on its own
 * bag.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import static com.melvovio.stubs.Start.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConferenceBagTest {

	/**
	 * Expected both as the text of the bag's link row and as the URL its page loads; the scan test
	 * types it as a code.
	 */
	static final String LINK = "http://localhost:8765/home/bag.html";

	/** The first event's modules, on a device of that id (the server keeps a bag by device). */
	static Activity grid(String device) {
		// ANDROID_ID is what User.getDeviceId reads and sends to the server.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		// Taps the first row of the event list, which opens that event's module grid.
		return StartTest.tap(StartTest.start(), android.R.id.list, 0);
	}

	static Activity open(Activity grid, String title) {
		AdapterView<?> modules = (AdapterView<?>) grid.findViewById(R.id.grid);
		int i = 0;
		// No upper bound: the title must be one of the grid's modules.
		while (!title.equals(((TCObject) modules.getItemAtPosition(i)).get("title")))
			i++;
		return StartTest.tap(grid, R.id.grid, i);
	}

	static ListView page(Activity bag, int i) {
		final ViewPager pager = (ViewPager) bag.findViewById(R.id.pager);
		// The pager's adapter is set later, so the test waits for it before choosing a page.
		until(() -> pager.getAdapter() != null);
		pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i)).getListView();
	}

	static String text(ListView list, int i) {
		return ((TCListObject) list.getItemAtPosition(i)).getText();
	}

	static Activity tap(ListView list) {
		// Clicks position 0 with the first visible child. Start.next returns the activity that the
		// click started.
		list.performItemClick(list.getChildAt(0), 0, 0);
		return Start.next((Activity) list.getContext());
	}

	static void yes(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void longPressYes(ListView list) {
		// Calls the long-click listener directly, then confirms the dialog it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		yes(ShadowAlertDialog.getLatestAlertDialog());
	}

	static String url(Activity web) {
		// The WebView is the root view of the fragment in the content box.
		return shadowOf((WebView) ((BaseActivity) web).getSupportFragmentManager().findFragmentById(R.id.contentbox1).getView()).getLastLoadedUrl();
	}

	static Map<String, String> last(String method) {
		List<Map<String, String>> calls = LocalServer.received(method);
		// The parameters of the most recent call the server received for that method.
		return calls.get(calls.size() - 1);
	}

	static Activity favorites(String table, String id) {
		Activity grid = grid("favorites");
		ContentValues cv = new ContentValues();
		cv.put("eventid", "1");
		cv.put("tableid", id);
		cv.put("table_value", table);
		cv.put("isDeleted", "0");
		// Inserted after the app has started and before Favorites opens, so the screen finds the
		// row when it loads.
		DB.insert("favoritesv2", cv);
		return open(grid, "Favorites");
	}

	@Test
	public void theBagShowsAPagePerTypeAndATapOpensTheItemOrTheLink() {
		Activity bag = open(grid("bag"), "Conference bag");
		String shown = "";
		// Pages 0 to 4 in order, each as "title: first row".
		for (int i = 0; i < 5; i++) {
			String item = text(page(bag, i), 0);
			shown += ((ViewPager) bag.findViewById(R.id.pager)).getAdapter().getPageTitle(i) + ": " + item + ", ";
		}
		assertEquals("Sessions: Opening keynote, Exhibitors: Northwind Labs, Attendees: Erik Jansen, Catalog: Tote bag, Links: " + LINK + ", ", shown);
		assertTrue(Start.texts(tap(page(bag, 2))).contains("Erik Jansen\nDeveloper, Bluefield Studio"));
		assertEquals(LINK, url(tap(page(bag, 4))));
	}

	@Test
	public void aLongPressRemovesABagRowAtOnceAndItsDeletionIsSynced() throws Exception {
		ListView list = page(open(grid("delete"), "Conference bag"), 1);
		longPressYes(list);
		// The row disappears at once, without waiting for the sync.
		assertEquals(0, list.getCount());
		// The sync runs in the background; the test waits until the local row is marked synced.
		until(() -> "1".equals(DB.getFirstObject("personal", "id", "2").get("synced")));
		assertEquals("1", DB.getFirstObject("personal", "id", "2").get("deleted"));
		JSONObject sent = new JSONArray(last("synchConferencebag").get("personal")).getJSONObject(0);
		// The copy sent to the server still had synced 0; synced becomes 1 only afterwards.
		assertEquals("2 1 0", sent.get("id") + " " + sent.get("deleted") + " " + sent.get("synced"));
	}

	@Test
	public void aRemovedProgramItemIsToldToTheServerAndTheEmptyProgramSaysSo() {
		Activity grid = grid("program");
		ListView list = page(open(grid, "Personal program"), 0);
		assertEquals("Building offline-first apps", text(list, 0));
		longPressYes(list);
		// Removed locally at once; the server call comes from a separate thread and is awaited
		// next.
		assertEquals(0, DB.getSize("persprog"));
		until(() -> !LocalServer.received("removePersonalProgram").isEmpty());
		assertEquals("session 2", last("removePersonalProgram").get("type") + " " + last("removePersonalProgram").get("id"));

		// Reopening the module with nothing left shows the empty-state text and image.
		Activity empty = open(grid, "Personal program");
		page(empty, 0);
		assertTrue(Start.texts(empty).contains("What you add to your conference bag or personal program shows here."));
		assertEquals(R.drawable.info_conference_bag, shadowOf(((ImageView) empty.findViewById(R.id.emptyimg)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aScannedCodeIsAddedToTheFavoritesAndOpensAsAWebPage() {
		Activity fav = open(grid("scan"), "Favorites");
		assertTrue(Start.texts(fav).contains("No favorites yet"));
		fav.findViewById(R.id.add_button).performClick();
		Activity scan = Start.next(fav);
		((EditText) scan.findViewById(R.id.scan_code)).setText(LINK);
		scan.findViewById(R.id.scan_button).performClick();
		// Hands the scanner's result back to Favorites by hand.
		shadowOf(fav).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(fav);
		// The pause and resume make Favorites load its list again with the new code.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(fav);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) fav.findViewById(android.R.id.list);
		assertEquals(LINK, text(list, 0));
		assertEquals(LINK, url(tap(list)));
	}

	@Test
	public void aFavoriteOpensItsDetail() {
		Activity fav = favorites("exhibitors", "2");
		StartTest.reattach(fav);
		assertTrue(Start.texts(tap((ListView) fav.findViewById(android.R.id.list))).contains("Orbitware\n"));
	}

	@Test
	public void receiveMailsAllFavoritesAsHtml() {
		Activity fav = favorites("sessions", "1");
		shadowOf(fav).clickMenuItem(649);
		// The next started activity carries the mail intent in EXTRA_INTENT, as a chooser does.
		// Its HTML body shows each favorite as a bold title, a line break and its description.
		Intent mail = shadowOf(fav).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<b>Opening keynote</b><br>\nWelcome and the year ahead."));
	}

	@Test
	public void changeEmailKeepsTheAddress() {
		Activity fav = open(grid("email"), "Favorites");
		shadowOf(fav).clickMenuItem(234);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("me@example.com");
		yes(dialog);
		// After confirming, the address reads back through EmailDialog.getEmail.
		assertEquals("me@example.com", EmailDialog.getEmail(fav));
	}
}
