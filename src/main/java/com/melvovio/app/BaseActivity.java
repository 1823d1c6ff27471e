/*
 * Hosts one content fragment in R.id.contentbox1 and an AdFragment in R.id.ads, and sends back
 * presses and activity results to that content fragment. Fragments report results through
 * setFragmentResult, which stores them. When the back stack shrinks, onBackStackChanged hands the
 * stored result to the fragment now shown, so results pass between fragments the way they do
 * between activities. The request code passed along is read from the int "requestCode" argument of
 * the pushed fragment. Every callback here casts whatever is in contentbox1 to BaseFragment.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.app.utils.Navigation;

/**
 * {@link activity_base.xml}
 */
public class BaseActivity extends TCActivity implements FragmentManager.OnBackStackChangedListener {

	private int resultCode, requestCode;
	private Intent data;
	/**
	 * Back stack size at the last change; comparing it with the new size tells a push from a pop.
	 */
	private int count;
	protected AdFragment adFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		adFragment = AdFragment.newInstance();

		FragmentTransaction transaction;

		getSupportFragmentManager().addOnBackStackChangedListener(this);

		// The content fragment and the ad are added only when the launching Intent names a
		// fragment under "clazz".
		if (getIntent().hasExtra("clazz")) {
			transaction = getSupportFragmentManager().beginTransaction();
			transaction = transaction.replace(R.id.contentbox1,
					Navigation.getFragment(BaseActivity.this, getIntent()));

			transaction = transaction.add(R.id.ads, adFragment);
			transaction.commit();
		}

	}

	@Override
	public void onBackPressed() {
		BaseFragment fr = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.contentbox1);
		// The fragment gets the press first; returning true consumes it.
		if (!fr.onBackPressed()) {
			super.onBackPressed();
		}
	}

	public void setFragmentResult(int resultCode, Intent data) {
		setResult(resultCode, data);
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity returning 245 makes this one finish with 245 too, so nested
		// BaseActivity instances close one after another.
		if (resultCode == 245) {
			setResult(245);
			finish();
		}else{
		BaseFragment fr = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.contentbox1);
		fr.onActivityResult(requestCode, resultCode, data);
		}

	}

	public void onBackStackChanged() {
		BaseFragment fr = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.contentbox1);

		int currentcount = getSupportFragmentManager().getBackStackEntryCount();

		if (currentcount > count) {
			requestCode = fr.getArguments().getInt("requestCode");
		} else {

			// Skipped only for RESULT_OK with null data, the state reset below. For example, push
			// with requestCode 3, call setResult(RESULT_CANCELED, null), then pop: the fragment
			// below gets onActivityResult(3, RESULT_CANCELED, null).
			if (resultCode != Activity.RESULT_OK || data != null) {
				fr.onActivityResult(requestCode, resultCode, data);
			}

			// Reset so a later pop with no new result delivers nothing.
			resultCode = Activity.RESULT_OK;
			data = null;

			requestCode = fr.getArguments().getInt("requestCode");
		}
		count = currentcount;

	}

	public AdFragment getAdFragment() {
		return adFragment;
	}
}
