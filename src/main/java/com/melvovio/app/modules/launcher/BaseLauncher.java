package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.Splash;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DB;

/**
 * Base of the launchers, the home screens of the app, an event or a venue: type is the column
 * that their launchers are chosen by (eventid, venueid or appid) and typeid its value.
 */
public class BaseLauncher extends BaseActivity {

	protected String type;
	protected String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		type = getIntent().getStringExtra("type");
		typeid = getIntent().getStringExtra("typeid");
		if ("eventid".equals(type))
			Event.getInstance().setId(typeid);
		super.onCreate(savedInstanceState);
	}

	/** Result 245 passes back from the screens opened above the launcher: the user signed out there. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 245)
			logout();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	/** Signs the user out, clears the local data and starts the app again. */
	public void logout() {
		DB.logout();
		Intent intent = new Intent(this, Splash.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
