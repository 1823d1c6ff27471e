/*
 * Exercises the launcher variants: each test picks one by setting the "stubs.launcher" system
 * property before StartTest.start(), and the @After hook clears it again. The static helpers idle
 * the main looper so that clicks and fragment transactions settle before state is read. They also
 * find list rows by their "title" field and insert rows into the local database. The tests cover
 * listing modules, opening and closing the drawer with back, the unread count, a left list with
 * content beside it, the web launcher, when the settings menu item appears, signing out, and a
 * language choice that lasts after a restart.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.modules.launcher.LauncherList;
import com.melvovio.app.modules.launcher.LauncherListLeft;
import com.melvovio.app.modules.launcher.WebLauncher;
import com.melvovio.app.modules.notifications.NotificationsFragment;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import static com.melvovio.stubs.Start.until;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchersTest {

	@After
	public void clear() {
		// The property is a JVM-wide setting, so it has to be cleared or one test's launcher kind
		// would carry into the next test.
		System.clearProperty("stubs.launcher");
	}

	static BaseActivity launcher(String kind) {
		// The property is set before starting, so it is in place for the whole start-up; the cast
		// requires every launcher kind to be a BaseActivity.
		System.setProperty("stubs.launcher", kind);
		return (BaseActivity) StartTest.start();
	}

	static Fragment content(BaseActivity screen) {
		// Idling runs pending main-thread work, such as committed fragment transactions, so
		// findFragmentById returns the current module rather than an earlier one.
		shadowOf(Looper.getMainLooper()).idle();
		return screen.getSupportFragmentManager().findFragmentById(R.id.contentbox1);
	}

	static String url(BaseActivity screen) {
		// The content fragment's root view must be a WebView; its shadow reports the last URL
		// passed to it for loading.
		return shadowOf((WebView) content(screen).getView()).getLastLoadedUrl();
	}

	static String title(ListView list, int position) {
		// Rows are TCObject items, and their "title" key holds the shown label.
		return ((TCObject) list.getItemAtPosition(position)).get("title");
	}

	static int index(ListView list, String title) {
		int i = 0;
		// This is a linear scan from position 0, so the caller must pass a title that is in the
		// list.
		while (!title.equals(title(list, i)))
			i++;
		return i;
	}

	static void tap(ListView list, String title) {
		// A null view and id 0 are enough to fire the item-click listener for that position; the
		// idle afterwards lets any fragment or activity it starts settle.
		list.performItemClick(null, index(list, title), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TextView number(ListView list) {
		// A fresh row view is built from the adapter instead of reading an on-screen child, so the
		// badge reflects the adapter's current data even before the list lays out again.
		return (TextView) list.getAdapter().getView(index(list, "Notifications"), null, list).findViewById(R.id.number);
	}

	static void insert(String table, String... values) {
		ContentValues cv = new ContentValues();
		// The values alternate between column and value, so ("message", "Lunch", "read", "1")
		// gives message=Lunch and read=1; an odd count throws ArrayIndexOutOfBoundsException on
		// values[i + 1].
		for (int i = 0; i < values.length; i += 2)
			cv.put(values[i], values[i + 1]);
		DB.insert(table, cv);
	}

	@Test
	public void theListLauncherListsTheModules() {
		BaseActivity list = launcher("LauncherList");
		assertTrue(list instanceof LauncherList);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// Only the relative order is checked, so modules placed between these two don't break the
		// test.
		assertTrue(index(rows, "Web page") < index(rows, "Notifications"));
		assertTrue(Start.texts(list).contains(title(rows, 0)));
		tap(rows, "Web page");
		// A tap in the list launcher starts a new activity rather than swapping a fragment.
		BaseActivity page = (BaseActivity) Start.next(list);
		assertEquals("Web page", StartTest.title(page));
		assertEquals("http://localhost:8765/home/page.html", url(page));
	}

	/** Runs the drawer's slide as frames would. */
	static boolean open(DrawerLayout layout) {
		// Fifty 20 ms steps advance the clock by one second; calling computeScroll after each step
		// moves the drawer's slide forward the way frames would.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			layout.computeScroll();
		}
		return layout.isDrawerOpen(layout.findViewById(R.id.drawer));
	}

	@Test
	public void theDrawerOpensTheFirstModuleCountsTheUnreadAndOpensOnBack() throws Exception {
		BaseActivity drawer = launcher("LauncherDrawer");
		ListView list = (ListView) drawer.findViewById(R.id.drawer).findViewById(android.R.id.list);
		DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
		// The drawer launcher opens its first module at start, so the title matches row 0.
		assertEquals(title(list, 0), StartTest.title(drawer));
		insert("user", "id", "7");
		insert("push", "message", "Doors open", "read", "0");
		insert("push", "message", "Lunch", "read", "1");
		insert("messages", "userid", "7", "message", "Hi", "read", "0", "deleted", "0");
		insert("messages", "userid", "7", "message", "Gone", "read", "0", "deleted", "1");
		insert("messages", "userid", "8", "message", "Other", "read", "0", "deleted", "0");
		// Back pressed while the drawer is closed opens the drawer instead of leaving the
		// activity.
		drawer.onBackPressed();
		assertTrue(open(layout));
		// Two items count as unread: the push with read 0 and user 7's message that is unread and
		// not deleted. The read push, the deleted message and user 8's message are left out.
		assertEquals("2", number(list).getText());
		assertEquals(View.VISIBLE, number(list).getVisibility());
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.icon);
		// The icon arrives later, so until polls for a drawable.
		until(() -> icon.getDrawable() != null);

		tap(list, "Notifications");
		assertTrue(content(drawer) instanceof NotificationsFragment);
		assertEquals("Notifications", StartTest.title(drawer));
		// Choosing a row replaces the content in place and closes the drawer.
		assertFalse(open(layout));
		// Both pushes are listed whether read or not, followed by the message "Hi".
		assertTrue(Start.texts(drawer).contains("Doors open\nLunch\nHi\n"));
		drawer.onBackPressed();
		assertTrue(open(layout));
		// After the notifications have been viewed, the unread badge is hidden.
		assertEquals(View.GONE, number(list).getVisibility());
		drawer.onBackPressed();
		// Back opens a closed drawer, and a second back with the drawer open finishes the
		// activity.
		assertTrue(drawer.isFinishing());
	}

	@Test
	public void theLeftListOpensTheFirstModuleBesideItAndATapReplacesIt() {
		BaseActivity left = launcher("LauncherListLeft");
		ListView list = (ListView) left.findViewById(android.R.id.list);
		assertEquals(title(list, 0), StartTest.title(left));
		assertTrue(list.isShown() && content(left).getView().isShown());
		tap(list, "Notifications");
		assertTrue(content(left) instanceof NotificationsFragment);
		// A selection here replaces the content without a back stack entry, so back doesn't return
		// to the previous module.
		assertEquals(0, left.getSupportFragmentManager().getBackStackEntryCount());
		// With the launchers table emptied, both list launchers still set up and show zero rows.
		DB.getDatabase().delete("launchers", null, null);
		for (Class<? extends BaseLauncher> kind : Arrays.asList(LauncherListLeft.class, LauncherDrawer.class))
			assertEquals(0, ((ListView) Robolectric.buildActivity(kind, left.getIntent()).setup().get().findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void theWebLauncherShowsTheEventsHomePage() {
		BaseActivity web = launcher("WebLauncher");
		// The web launcher's content is a WebView loaded with the event's page.
		assertEquals("http://localhost:8765/home/event1.html", url(web));
		assertEquals("Conference Demo", StartTest.title(web));
		// A "title" extra overrides the shown title; the copied intent keeps the other extras.
		web = Robolectric.buildActivity(WebLauncher.class, new Intent(web.getIntent()).putExtra("title", "Home")).setup().get();
		// Called only for its looper idle, so the title is applied before it is read.
		content(web);
		assertEquals("Home", StartTest.title(web));
	}

	static MenuItem settings(TCActivity screen) {
		screen.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		// The rebuilt menu reflects the current database; findItem returns null when item 415 was
		// not added.
		return screen.getToolbar().getMenu().findItem(415);
	}

	@Test
	public void settingsShowWithSeveralLanguagesOrModule49AndNoProfileModule() {
		BaseActivity left = launcher("LauncherListLeft");
		// Settings stay hidden while a launcher row with moduletypeid 45 exists; removing that row
		// shows them, removing the "fr" language hides them again, and inserting a moduletypeid 49
		// row brings them back.
		assertNull(settings(left));
		DB.remove("launchers", "moduletypeid", "45");
		assertNotNull(settings(left));
		DB.remove("languages", "language", "fr");
		assertNull(settings(left));
		insert("launchers", "id", "116", "eventid", "1", "moduletypeid", "49");
		// settings(left) would return null here without the inserted row, so the getItemId call
		// itself shows the item is back.
		left.getToolbar().getMenu().performIdentifierAction(settings(left).getItemId(), 0);
		Intent intent = shadowOf(left).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
		// Settings open as a plain BaseActivity, which is told which screen to show through the
		// "clazz" extra.
		assertEquals(Navigation.SETTINGS, intent.getStringExtra("clazz"));
	}

	@Test
	public void signingOutInTheDrawersSettingsRestartsAtSplash() {
		BaseActivity drawer = launcher("LauncherDrawer");
		insert("user", "id", "7");
		DB.remove("launchers", "moduletypeid", "45");
		drawer.getToolbar().getMenu().performIdentifierAction(settings(drawer).getItemId(), 0);
		Activity splash = ProfileTest.signOut(drawer, Start.next(drawer));
		// The property is still set, so the restart after Splash lands on the drawer launcher
		// again.
		assertTrue(Start.next(splash) instanceof LauncherDrawer);
	}

	@Test
	public void aLanguageChosenInTheDrawersSettingsServesTheRestartedApp() {
		BaseActivity drawer = launcher("LauncherDrawer");
		DB.remove("launchers", "moduletypeid", "45");
		drawer.getToolbar().getMenu().performIdentifierAction(settings(drawer).getItemId(), 0);
		Activity profile = ProfileTest.click(Start.next(drawer), R.id.lang);
		// Item 1 is the language that the later checks expect to be "fr".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Locale.setDefault(Locale.ENGLISH); // the device's language, as the app has it when started anew
		// The count before the restart is kept so that only the restart's own calls are checked.
		int events = LocalServer.received("getEvent").size();
		// Two hops follow the restart from the profile to the relaunched drawer.
		drawer = (BaseActivity) Start.next(Start.next(profile));
		assertEquals("fr", ProfileTest.last("getApp").get("lang"));
		List<Map<String, String>> calls = LocalServer.received("getEvent");
		// The restart makes exactly two getEvent calls, each in "fr" even though the default
		// locale is English, so the stored choice wins over the device language.
		assertEquals(2, calls.size() - events);
		for (Map<String, String> call : calls.subList(events, calls.size()))
			assertEquals("fr", call.get("lang"));
		assertEquals("Actualités", StartTest.title(drawer));
	}
}
