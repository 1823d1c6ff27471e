package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.sponsors.SponsorListFragment;
import com.melvovio.app.modules.conferencebag.ConferenceBagFragment;
import com.melvovio.app.modules.conferencebag.FavoritesV2Fragment;
import com.melvovio.app.utils.database.DB;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a launcher's module: the screen of its moduletypeid, given the launcher's type, typeid,
 * eventid, launcherid, title and url as arguments.
 */
public class LauncherUtil {

	/** The screen of each module type that this app has. */
	private static final Map<String, String> SCREENS = new HashMap<String, String>();
	static {
		SCREENS.put("1", "com.melvovio.app.modules.news.NewsTabsFragment");
		SCREENS.put("30", Navigation.WEBVIEW);
		SCREENS.put("19", SponsorListFragment.class.getName());
		SCREENS.put("46", Navigation.SCAVANGER_HUNT);
		SCREENS.put("44", "com.melvovio.app.modules.leadtracking.LeadTrackingFragment");
		SCREENS.put("45", Navigation.SETTINGS);
		SCREENS.put("42", ConferenceBagFragment.class.getName());
		SCREENS.put("11", ConferenceBagFragment.class.getName());
		SCREENS.put("43", FavoritesV2Fragment.class.getName());
		SCREENS.put("10", Navigation.SESSION_VIEWTYPE);
		SCREENS.put("35", Navigation.NOTES_LIST);
		SCREENS.put("65", Navigation.NOTIFICATIONS);
	}

	public static boolean hasFragment(TCObject launcher) {
		return SCREENS.containsKey(launcher.get("moduletypeid"));
	}

	/**
	 * Opens the launcher's module in a screen of its own or, with OpenType.ContextBox, in the
	 * activity's content box; a root module there replaces what is shown, any other goes on the
	 * back stack above it.
	 */
	public static void open(Activity act, String launcherid, Navigation.OpenType openType, boolean root) {
		TCObject launcher = DB.getFirstObject("launchers", "id", launcherid);
		String type = launcher.has("eventid") ? "eventid" : launcher.has("venueid") ? "venueid" : "appid";
		Intent intent = new Intent();
		intent.putExtra("type", type);
		intent.putExtra("typeid", launcher.get(type));
		intent.putExtra("eventid", launcher.get("eventid"));
		intent.putExtra("launcherid", launcherid);
		intent.putExtra("url", launcher.get("url"));
		String screen = SCREENS.get(launcher.get("moduletypeid"));
		if (openType == Navigation.OpenType.ContextBox) {
			intent.putExtra("clazz", screen);
			intent.putExtra(BaseFragment.KEY_TITLE, launcher.get("title"));
			intent.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, !root);
			FragmentTransaction transaction = ((FragmentActivity) act).getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentbox1, Navigation.getFragment(act, intent));
			if (!root)
				transaction.addToBackStack(null);
			transaction.commit();
		} else {
			Navigation.open(act, intent, screen, launcher.get("title"));
		}
	}
}
