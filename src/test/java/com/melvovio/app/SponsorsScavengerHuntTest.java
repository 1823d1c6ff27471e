/*
 * Checks the sponsors list, with and without groups, and the scavenger hunt: its one-time info
 * screen, its groups and items, and the scanning of codes. hunt opens the hunt, optionally after
 * passing user 7 to DB.insert, and takes the info screen off with Start.next. scan presses add,
 * fills in the e-mail dialog when an address is given, types the code on the scan screen and hands
 * that screen's result back to the group screen. Finds are read through LocalServer.received under
 * FINDS, counted from a value taken before scanning, because the server's call lists persist
 * across tests.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.modules.scavengerhunt.ScavengerFragment;
import com.melvovio.app.modules.sponsors.SponsorListFragment;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.util.Map;

import static com.melvovio.stubs.Start.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SponsorsScavengerHuntTest {

	/**
	 * The server method name that each find is sent under, which is also the key of its received
	 * list.
	 */
	static final String FINDS = "addScavengerhunt";

	static Activity event(int position) {
		return StartTest.tap(StartTest.start(), android.R.id.list, position);
	}

	static Activity hunt(boolean signedIn) {
		Activity grid = event(0);
		if (signedIn) {
			ContentValues user = new ContentValues();
			user.put("id", "7");
			DB.insert("user", user);
		}
		Activity hunt = StartTest.tap(grid, R.id.grid, "Scavenger hunt");
		// The first open of the hunt starts its info screen; it is taken here so that later taps
		// start from the hunt itself.
		Start.next(hunt);
		return hunt;
	}

	static void scan(Activity group, String email, String code) {
		group.findViewById(R.id.add_button).performClick();
		if (email != null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText(email);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		Activity scan = Start.next(group);
		((EditText) scan.findViewById(R.id.scan_code)).setText(code);
		scan.findViewById(R.id.scan_button).performClick();
		// Robolectric does not hand the finished screen's result back by itself, so receiveResult
		// delivers the result code and intent to the group screen. Idling the main looper then
		// runs what that delivery posts.
		shadowOf(group).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * count is 1-based: the method waits for at least count finds and returns the count-th, so a
	 * count of 0 has no call to return.
	 */
	static Map<String, String> sent(int count) throws InterruptedException {
		until(() -> LocalServer.received(FINDS).size() >= count);
		return LocalServer.received(FINDS).get(count - 1);
	}

	@Test
	public void sponsorsShowUnderTheirGroupsAndASponsorOpensItsDetail() {
		Activity list = StartTest.tap(event(0), R.id.grid, "Sponsors");
		// Group headers are the upper-cased group names, SILVER before GOLD, each followed by its
		// sponsors.
		assertTrue(Start.texts(list).endsWith("Sponsors\nSILVER\nLumen Works\nBluefield Studio\nGOLD\nOrbitware\nNorthwind Labs\n"));
		((FragmentActivity) list).getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentbox1, SponsorListFragment.newInstance("eventid", "1")).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Start.texts(list).endsWith("\nSILVER\nLumen Works\nBluefield Studio\nGOLD\nOrbitware\nNorthwind Labs\n"));
		((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		assertNull(shadowOf(list).getNextStartedActivity());

		// Position 1, the first sponsor under SILVER, opens that sponsor's detail.
		Activity detail = StartTest.tap(list, android.R.id.list, 1);
		assertEquals("Detail", StartTest.title(detail));
		assertTrue(Start.texts(detail).contains("Lumen Works\nSilver sponsor."));
	}

	@Test
	public void withoutGroupsSponsorsFormOneListAndWithoutSponsorsTheListSaysNoItems() {
		Activity grid = event(1);
		// The second event's sponsors have no groups, so no header rows appear.
		assertTrue(Start.texts(StartTest.tap(grid, R.id.grid, "Sponsors")).endsWith("Sponsors\nKestrel Media\nHarbor Analytics\n"));
		DB.remove("sponsors", "eventid", "2");
		// With event 2's sponsors removed, the list shows a single No items row instead of staying
		// empty.
		assertTrue(Start.texts(StartTest.tap(grid, R.id.grid, "Sponsors")).endsWith("Sponsors\nNo items\n"));
	}

	@Test
	public void theHuntShowsItsDescriptionTheInfoOnceItsGroupsAndTheirItems() {
		Activity grid = event(0);
		Activity hunt = StartTest.tap(grid, R.id.grid, "Scavenger hunt");
		// Each group row shows its initials and its name, Hall B listed before Hall A.
		assertTrue(Start.texts(hunt).endsWith("Find all the items!\nHB\nHall B\nHA\nHall A\n"));
		Activity info = Start.next(hunt);
		assertTrue(info instanceof Gallery);
		ViewGroup scroll = (ViewGroup) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		// The info Gallery holds two images here.
		assertEquals(2, ((ViewGroup) scroll.getChildAt(0)).getChildCount());
		Activity again = StartTest.tap(grid, R.id.grid, "Scavenger hunt");
		shadowOf(Looper.getMainLooper()).idle();
		// A second open starts no info screen, so the info shows only once.
		assertNull(shadowOf(again).getNextStartedActivity());

		// The stored name gets a double space so the checks below show that the name is displayed
		// as stored, while its initials stay WB.
		DB.getDatabase().execSQL("UPDATE catalog SET name = 'Water  bottle' WHERE name = 'Water bottle'");
		Activity group = StartTest.tap(again, android.R.id.list, 1);
		assertEquals("Hall A", StartTest.title(group));
		assertTrue(Start.texts(group).endsWith("Find all the items!\nTB\nTote bag\nWB\nWater  bottle\n"));
		// The names must still be shown after the content fragment is detached and attached again.
		StartTest.reattach(group);
		assertTrue(Start.texts(group).endsWith("Find all the items!\nTB\nTote bag\nWB\nWater  bottle\n"));
	}

	@Test
	public void scanningAnItemAsksForAnEmailTicksItAndTellsTheServer() throws Exception {
		Activity hunt = hunt(false);
		Activity group = StartTest.tap(hunt, android.R.id.list, 1);
		int count = LocalServer.received(FINDS).size();
		// Signed out, so the address is asked for; SCAN-1 is the first item of Hall A.
		scan(group, "ann@example.org", "SCAN-1");
		View row = ((ListView) group.findViewById(android.R.id.list)).getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
		Map<String, String> find = sent(count + 1);
		assertEquals("1", find.get("eventid"));
		assertEquals("1", find.get("itemid"));
		assertEquals("ann@example.org", find.get("email"));

		// Reopened, the found item shows its name without initials.
		assertTrue(Start.texts(StartTest.tap(hunt, android.R.id.list, 1)).endsWith("Find all the items!\nTote bag\nWB\nWater bottle\n"));
	}

	@Test
	public void aCodeOfAnotherGroupOrOneFoundBeforeChangesNothing() throws Exception {
		Activity group = StartTest.tap(hunt(true), android.R.id.list, 1);
		// count is the number of finds expected after the first scan below, since the later scans
		// must not add any.
		int count = LocalServer.received(FINDS).size() + 1;
		scan(group, null, "SCAN-1");
		assertEquals("7", sent(count).get("userid"));
		// SCAN-3 belongs to another group and SCAN-1 was found before; neither is sent, and
		// neither opens a screen.
		scan(group, null, "SCAN-3");
		scan(group, null, "SCAN-1");
		// The scans preference of this group (file name: the fragment class's toString plus 1)
		// holds each accepted code after a comma, so this single entry shows that only the first
		// SCAN-1 was kept.
		assertEquals(",SCAN-1", group.getSharedPreferences(ScavengerFragment.class.toString() + "1", 0).getString("scans", ""));
		assertNull(shadowOf(group).getNextStartedActivity());
		assertEquals(count, LocalServer.received(FINDS).size());
	}

	@Test
	public void findingTheLastItemShowsTheCongratulations() throws Exception {
		Activity group = StartTest.tap(hunt(true), android.R.id.list, 1);
		int count = LocalServer.received(FINDS).size();
		scan(group, null, "SCAN-1");
		scan(group, null, "SCAN-2");
		// Finding the second and last item of the group opens a Gallery whose urls extra is the
		// congratulations image.
		Activity congrats = Start.next(group);
		assertTrue(congrats instanceof Gallery);
		assertEquals("http://localhost:8765/img/congrats.png", congrats.getIntent().getStringExtra("urls"));
		// Two finds were sent after count, the second of them with itemid 2.
		assertEquals("2", sent(count + 2).get("itemid"));
	}
}
