package com.melvovio.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.App;

/**
 * Base of the app's activities: keeps App.act on the activity in front, and makes the layout's
 * toolbar (R.id.toolbar) the action bar.
 */
public class TCActivity extends AppCompatActivity {

	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		App.act = this;
		App.tablet = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.act = this;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null)
			setSupportActionBar(toolbar);
	}

	/** The up arrow goes back, on every screen; the drawer's toggle takes its own taps. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(item);
		onBackPressed();
		return true;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}
}
