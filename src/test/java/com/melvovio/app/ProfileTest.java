/*
 * Tests the profile module: viewing it, the push switch, the privacy page, a language choice,
 * signing out, and editing with a gallery or camera picture. profile(attendee) opens the grid item
 * with id 108, after first inserting a user row with id 7 linked to attendee 1 when attendee is
 * true; without that row only the settings show. Pictures is registered under the "media"
 * authority, so a picked gallery Uri resolves to the stub server's image file. The @After hook
 * resets LocalServer.down.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.launcher.Launcher;
import com.melvovio.app.modules.profile.ProfileFragment;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.stubs.LocalServer;
import com.melvovio.stubs.Start;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import static com.melvovio.stubs.Start.until;

import org.junit.After;
import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** The device's gallery: every picture is the server's image file. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The query must ask for exactly one column, because MatrixCursor.addRow throws when
			// the value count differs from the column count.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { LocalServer.dataDir().resolve("img.png").toAbsolutePath().toString() });
			return cursor;
		}
		/**
		 * Only query is used; the other operations do nothing.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@After
	public void up() {
		LocalServer.down = false;
	}

	static Activity grid(boolean attendee) {
		Activity grid = StartTest.tap(StartTest.start(), android.R.id.list, 0);
		if (attendee) {
			ContentValues user = new ContentValues();
			user.put("id", "7");
			user.put("attendeeid", "1");
			DB.insert("user", user);
		}
		return grid;
	}

	static Activity profile(boolean attendee) {
		Activity grid = grid(attendee);
		AdapterView<?> list = (AdapterView<?>) grid.findViewById(R.id.grid);
		int i = 0;
		// The item with id "108" must be present in the grid.
		while (!"108".equals(((TCObject) list.getItemAtPosition(i)).get("id")))
			i++;
		return StartTest.tap(grid, R.id.grid, i);
	}

	static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return screen;
	}

	static Map<String, String> last(String method) {
		List<Map<String, String>> calls = LocalServer.received(method);
		return calls.get(calls.size() - 1);
	}

	static Activity edit(Activity profile) {
		// Item 768 opens the edit screen.
		shadowOf(profile).clickMenuItem(768);
		return Start.next(profile);
	}

	static void save(Activity edit) throws Exception {
		shadowOf(edit).clickMenuItem(769);
		// Waits until the edit screen finishes on success or a toast appears on failure.
		until(() -> edit.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void theProfileShowsTheSignedInAttendee() {
		Activity profile = profile(true);
		String texts = Start.texts(profile);
		assertTrue(texts, texts.contains("DM\nDana Moreau\nProduct manager\nOrbitware\nInterested in mobile products.\nBelgium\n"
				+ "dana.moreau@example.com\n+32 470 11 22 33\nPush notifications\n"));

		DB.getDatabase().execSQL("UPDATE attendees SET firstname = '' WHERE id = '1'");
		StartTest.reattach(profile);
		// With an empty first name, the initials become "M" and the name line keeps a leading
		// space.
		assertTrue(Start.texts(profile).contains("M\n Moreau\n"));
		Activity edit = edit(profile);
		StartTest.reattach(edit);
		assertEquals("M", ((TextView) edit.findViewById(R.id.initial)).getText().toString());
	}

	@Test
	public void withoutAttendeeOnlyTheSettingsShow() {
		Activity profile = profile(false);
		assertEquals("My profile\nPush notifications\nPrivacy\nLanguage\nEnglish\nSign out\n", Start.texts(profile));
		// Without an attendee, the edit item 768 is not in the menu.
		assertEquals(null, shadowOf(profile).getOptionsMenu().findItem(768));
	}

	@Test
	public void pushOffAndOnCallsTheServerAndIsKept() throws Exception {
		Activity profile = profile(false);
		// The counts before the clicks let the waits spot the new calls.
		int off = LocalServer.received("disablePush").size(), on = LocalServer.received("activatePushAndroid").size();
		click(profile, R.id.switchview);
		until(() -> LocalServer.received("disablePush").size() > off && !ShadowDialog.getLatestDialog().isShowing());
		// The push choice is kept in shared preferences named after the ProfileFragment class.
		assertFalse(profile.getSharedPreferences(ProfileFragment.class.toString(), 0).getBoolean("push", true));
		click(profile, R.id.switchview);
		until(() -> LocalServer.received("activatePushAndroid").size() > on && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("local-com.melvovio.CNGOF3560", last("activatePushAndroid").get("phoneid"));
		assertTrue(profile.getSharedPreferences(ProfileFragment.class.toString(), 0).getBoolean("push", false));

		LocalServer.down = true;
		// A failed request leaves the preference and the switch as they were.
		click(profile, R.id.switchview);
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(profile.getSharedPreferences(ProfileFragment.class.toString(), 0).getBoolean("push", false));
		assertTrue(((CompoundButton) profile.findViewById(R.id.switchview)).isChecked());
	}

	@Test
	public void privacyOpensTheAppsPrivacyUrl() {
		Activity page = Start.next(click(profile(false), R.id.privacy));
		WebView web = (WebView) ((BaseActivity) page).getSupportFragmentManager().findFragmentById(R.id.contentbox1).getView();
		assertEquals("http://localhost:8765/privacy.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aLanguageChoiceReloadsTheEventInItAndTheGridShowsIt() throws Exception {
		Activity grid = grid(false);
		Activity profile = click(StartTest.tap(grid, R.id.grid, "My profile"), R.id.lang);
		// Item 1 is the language checked below as "fr".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(profile::isFinishing);
		assertEquals("fr", last("getEvent").get("lang"));
		// Pausing and resuming the grid makes it show its labels in the new language.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(grid);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Start.texts(grid).contains("Mon profil\n"));
	}

	/** Signs out on the profile opened from launcher, hands its result back and starts the Splash that opens. */
	static Activity signOut(Activity launcher, Activity profile) {
		click(profile, R.id.button);
		assertTrue(profile.isFinishing());
		// The result goes back with null data; by then the user table is empty and the launcher
		// starts Splash.
		shadowOf(launcher).receiveResult(profile.getIntent(), shadowOf(profile).getResultCode(), null);
		assertEquals(0, DB.getSize("user"));
		return Start.next(launcher);
	}

	@Test
	public void signingOutFromTheGridsProfileRestartsAtSplash() {
		Activity grid = grid(true);
		Activity splash = signOut(grid, StartTest.tap(grid, R.id.grid, "My profile"));
		assertTrue(Start.next(splash) instanceof Launcher);
	}

	@Test
	public void editSavesAFieldAndAGalleryPictureAndItsDeletion() throws Exception {
		Activity profile = profile(true);
		Activity edit = edit(profile);
		EditText company = (EditText) edit.findViewById(R.id.company);
		assertEquals("Orbitware", company.getText().toString());
		company.setText("Nimbus");
		click(edit, R.id.picture);
		// In the picture dialog, item 0 is the camera, item 1 the gallery and item 2 removes the
		// picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri picked = Uri.withAppendedPath(pick.intent.getData(), "5");
		// MediaStore Uris use the "media" authority, so the picked Uri with "5" appended is
		// answered by Pictures.
		Robolectric.setupContentProvider(Pictures.class, "media");
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		save(edit);
		TCObject attendee = DB.getFirstObject("attendees", "id", "1");
		assertEquals("Nimbus", attendee.get("company"));
		// The upload call carried a non-empty file.
		assertTrue(last("/upload").get("file").length() > 0);
		assertTrue(attendee.get("imageurl").startsWith("http://localhost:8765/img/upload"));

		edit = edit(profile);
		click(edit, R.id.picture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		save(edit);
		assertTrue(edit.isFinishing());
		// Removing the picture and saving clears the stored imageurl.
		assertFalse(DB.getFirstObject("attendees", "id", "1").has("imageurl"));
	}

	@Test
	public void aCameraPictureIsShownAndUploaded() throws Exception {
		Activity edit = edit(profile(true));
		click(edit, R.id.picture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult shot = shadowOf(edit).getNextStartedActivityForResult();
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The image file is written to the EXTRA_OUTPUT path before RESULT_OK is returned with
		// null data, as a camera app does.
		Files.copy(LocalServer.dataDir().resolve("img.png"), Paths.get(output.getPath()));
		shadowOf(edit).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertTrue(edit.findViewById(R.id.image).isShown());
		save(edit);
		assertTrue(DB.getFirstObject("attendees", "id", "1").get("imageurl").startsWith("http://localhost:8765/img/upload"));
	}

	@Test
	public void aRefusedSaveShowsTheErrorText() throws Exception {
		Activity edit = edit(profile(true));
		((EditText) edit.findViewById(R.id.name)).setText("");
		// An empty name makes the save fail: the error toast shows, the screen stays open and the
		// stored name is unchanged.
		save(edit);
		assertFalse(edit.isFinishing());
		assertEquals(edit.getString(R.string.somethingwrong), ShadowToast.getTextOfLatestToast());
		assertEquals("Moreau", DB.getFirstObject("attendees", "id", "1").get("name"));
	}
}
