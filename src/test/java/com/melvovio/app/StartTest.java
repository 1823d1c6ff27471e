/*
 * Holds the navigation helpers the other tests share and checks the app's start: the splash leads
 * to the event list, an event to its module grid, and a module to its screen. start runs
 * LocalServer, whose started flag makes it start at most once per JVM, before it builds the
 * splash. tap clicks a row by position or by title prefix and returns Start.next of the screen,
 * reattach rebuilds a screen's content fragment, and title reads the support action bar.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.launcher.GridLauncherFragment;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static Activity start() {
		LocalServer.start();
		return Start.next(Robolectric.buildActivity(Splash.class).setup().get());
	}

	static Activity tap(Activity screen, int id, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		// getChildAt indexes the views on screen, so position doubles as the child index only
		// while the row is shown and the list has not scrolled. The position is also passed as the
		// item id.
		list.performItemClick(list.getChildAt(position), position, position);
		return Start.next(screen);
	}

	/** Taps the row whose text (a launcher's title) starts with text. */
	static Activity tap(Activity screen, int id, String text) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		// Rows are scanned from position 0: TCObject rows compare their title, other rows their
		// string form, and the first that starts with text wins, so a short prefix can hit an
		// earlier row.
		int i = -1;
		Object row;
		do
			row = list.getItemAtPosition(++i);
		while (!String.valueOf(row instanceof TCObject ? ((TCObject) row).get("title") : row).startsWith(text));
		return tap(screen, id, i);
	}

	/** Detaches the screen's content and attaches it again, as a pager or the back stack does. */
	static void reattach(Activity screen) {
		FragmentManager fm = ((FragmentActivity) screen).getSupportFragmentManager();
		Fragment content = fm.findFragmentById(R.id.contentbox1);
		// Each transaction commits at once, so the view is destroyed before it is rebuilt. The
		// idle then runs the work posted by the rebuild.
		fm.beginTransaction().detach(content).commitNow();
		fm.beginTransaction().attach(content).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static CharSequence title(Activity screen) {
		return ((AppCompatActivity) screen).getSupportActionBar().getTitle();
	}

	@Test
	public void splashLoadsTheEventsAndAnEventOpensItsModules() {
		Activity events = start();
		assertTrue(events instanceof Launcher);
		assertTrue(Start.texts(events).contains("Spring Summit 2027\nAutumn Forum 2027"));

		Activity grid = tap(events, android.R.id.list, 1);
		// Row 1 is the second event, and opening it makes id 2 the current event.
		assertEquals("2", Event.getInstance().getId());
		assertTrue(Start.texts(grid).contains("Web page"));

		Activity page = tap(grid, R.id.grid, "Web page");
		assertEquals("Web page", title(page));
		WebView web = (WebView) ((BaseActivity) page).getSupportFragmentManager().findFragmentById(R.id.contentbox1).getView();
		assertEquals("http://localhost:8765/home/page.html", shadowOf(web).getLastLoadedUrl());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void anAppWithOneEventOpensThatEventsGridAtOnce() {
		start();
		// With event 2 removed, one event is left, and the Launcher started for app 1 shows that
		// event's grid instead of a list.
		DB.remove("events", "id", "2");
		Intent intent = new Intent().putExtra("type", "appid").putExtra("typeid", "1");
		Launcher launcher = Robolectric.buildActivity(Launcher.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.contentbox1) instanceof GridLauncherFragment);
	}

	@Test
	public void theUpArrowClosesModuleScreens() {
		Activity grid = tap(start(), android.R.id.list, 0);
		for (String module : new String[] { "Sessions", "Web page", "Sponsors" }) {
			Activity screen = tap(grid, R.id.grid, module);
			// android.R.id.home is the up arrow's menu id. The module name in the assertion
			// message tells which screen stayed open.
			shadowOf(screen).clickMenuItem(android.R.id.home);
			assertTrue(module, screen.isFinishing());
		}
	}
}
