package com.melvovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.Splash;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user would, hosted by Robolectric against the local server: Splash, then each
 * screen it reaches, printing the action bar title and the visible texts; on a list (of events or
 * modules) it taps the first row. Run with `mvn -q test-compile exec:exec` (`-Dstubs.launcher=LauncherDrawer`: see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		LocalServer.start();
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		print(screen);
		screen = next(screen);
		print(screen);
		// the launcher's own list: the drawer's, else the first on the screen
		View drawer = screen.findViewById(R.id.drawer);
		AbsListView list = (AbsListView) (drawer != null ? drawer : screen.getWindow().getDecorView()).findViewById(android.R.id.list);
		if (list != null && list.getCount() > 0) {
			System.out.println("-- tapping the first row --");
			list.performItemClick(list.getChildAt(0), 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			// the drawer and the left list open the module in their own content box
			if (shadowOf(screen).peekNextStartedActivity() != null)
				screen = next(screen);
			print(screen);
		}
	}

	/** The activity that from starts next, created and shown; waits for background work. */
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> clazz = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			Activity next = Robolectric.buildActivity(clazz, started[0]).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return next;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, where background work hands on its results, until done (10 s at most). */
	public static void until(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 400)
				throw new IllegalStateException("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The texts that the screen shows, in order. */
	public static String texts(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static void print(Activity screen) {
		CharSequence title = screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
				? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : null;
		System.out.println("== " + screen.getClass().getSimpleName() + (title == null ? "" : " \"" + title + "\"") + " ==");
		System.out.print(texts(screen));
	}
}
