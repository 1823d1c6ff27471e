/*
 * Shows a launcher screen whose only content is a web view fragment loading the home-screen URL
 * stored for the current event or venue row. On creation it builds the fragment's arguments from
 * the database and the launching intent, then places the fragment in the content container. A
 * settings menu entry, added only under database-driven conditions, opens the settings screen
 * through Navigation.
 */
package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.webview.WebViewFragment;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.database.DB;

public class WebLauncher extends BaseLauncher {
	
	private final int SETTINGS = 415;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setup();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Settings is offered when more than one language exists or any launcher with module type
		// id "49" exists, and only while no my-profile launcher module is present.
		if((DB.getSize("languages") > 1 || DB.getSize("launchers", "moduletypeid", "49") > 0)
				&& !ModuleUtil.hasModule(ModuleUtil.LAUNCHER_MY_PROFILE)){
			MenuItem settings = menu.add(0, SETTINGS, 0, getString(R.string.settings));
			settings.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case SETTINGS:
				Navigation.open(this, new Intent(), Navigation.SETTINGS, getString(R.string.settings));
				break;
		}
		
		// Even after handling settings, the item still goes to the superclass so its own menu
		// handling runs.
		return super.onOptionsItemSelected(item);
	}
	
	private void setup(){
		WebViewFragment fr = new WebViewFragment();
		
		Bundle args = new Bundle();

		// Any type other than "eventid" reads from the venues table.
		String type = this.type.equals("eventid") ? "events" : "venues";
		args.putString("url", DB.getFirstObject(type, "id", typeid).get("homescreenurl"));
		if(getIntent().hasExtra("title"))
			args.putString("title", getIntent().getStringExtra("title"));
		
		// The up-navigation flag defaults to false when the intent does not carry it.
		args.putBoolean(BaseFragment.KEY_SHOW_HOME_AS_UP, getIntent().getBooleanExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, false));
		fr.setArguments(args);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.contentbox1, fr).commit();
	}

}
