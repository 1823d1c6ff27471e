package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melvovio.app.BaseActivity;

/**
 * Opens screens: a BaseActivity whose "clazz" extra names the fragment it shows, with the intent's
 * extras as the fragment's arguments.
 */
public class Navigation {

	public enum OpenType {
		/** In a BaseActivity of its own. */
		Default,
		/** In the content box of the activity in front, the launcher's own screen. */
		ContextBox
	}

	private static final String MODULES = "com.melvovio.app.modules.";

	public static final String WEBVIEW = MODULES + "webview.WebViewFragment";
	public static final String SETTINGS = MODULES + "profile.ProfileFragment";
	public static final String PROFILE_EDIT = MODULES + "profile.EditProfileFragment";
	public static final String SCAVANGER_HUNT = MODULES + "scavengerhunt.ScavengerFragment";
	public static final String SESSION_DETAIL = MODULES + "sessions.SessionDetailFragment";
	public static final String SESSION_VIEWTYPE = MODULES + "sessions.SessionListFragment";
	public static final String SPEAKER_DETAIL = MODULES + "speakers.SpeakerDetailFragment";
	public static final String EXHIBITOR_DETAIL = MODULES + "exhibitors.ExhibitorDetailFragment";
	public static final String ATTENDEE_DETAIL = MODULES + "attendees.AttendeeDetailFragment";
	public static final String CATALOG_DETAIL = MODULES + "catalog.CatalogDetailFragment";
	public static final String NEWS_DETAIL = MODULES + "news.NewsDetailFragment";
	public static final String SPONSOR_DETAIL = MODULES + "sponsors.SponsorDetailFragment";
	public static final String NOTES_LIST = MODULES + "notes.NotesListFragment";
	public static final String NOTES_ADD = MODULES + "notes.NoteAddFragment";
	public static final String FORM = MODULES + "forms.FormFragment";
	public static final String NOTIFICATIONS = MODULES + "notifications.NotificationsFragment";
	/** The scanner: a stand-in screen where the code is typed (stubs/app). */
	public static final String SCAN = "com.melvovio.stubs.ScanFragment";

	/** The request code of open(): each screen answers its opener, so result 245 (signed out) reaches the launcher. */
	public static final int REQUEST_OPEN = 1000;

	public static void open(Activity act, Intent intent, String clazz, String title) {
		openForResult(act, intent, clazz, title, REQUEST_OPEN);
	}

	public static void openForResult(Activity act, Intent intent, String clazz, String title, int requestCode) {
		act.startActivityForResult(intent(act, intent, clazz, title), requestCode);
	}

	public static Fragment getFragment(Context context, Intent intent) {
		try {
			Fragment fragment = (Fragment) Class.forName(intent.getStringExtra("clazz")).newInstance();
			fragment.setArguments(intent.getExtras());
			return fragment;
		} catch (Exception e) {
			throw new IllegalArgumentException("No screen " + intent.getStringExtra("clazz"), e);
		}
	}

	private static Intent intent(Activity act, Intent intent, String clazz, String title) {
		intent.setClass(act, BaseActivity.class);
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
		return intent;
	}
}
