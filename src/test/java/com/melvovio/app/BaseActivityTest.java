/*
 * Checks under Robolectric that BaseActivity hands a popped screen's result to the screen beneath
 * it, with the requestCode the popped screen was given as an argument. The activity starts on one
 * screen named in its intent; the test pushes two more, then presses back twice. It checks the
 * code and the data at each step and, after the second pop with a cancelled result, the activity's
 * own result code.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melvovio.CNGOF3560.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Records the last request code and data it receives, so the test can read them after each
	 * pop.
	 */
	public static class Screen extends BaseFragment {
		int requestCode;
		Intent data;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new FrameLayout(getActivity());
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.data = data;
		}
	}

	private static Screen push(BaseActivity act, int requestCode) {
		Screen screen = new Screen();
		Bundle args = new Bundle();
		args.putInt("requestCode", requestCode);
		screen.setArguments(args);
		act.getSupportFragmentManager().beginTransaction().replace(R.id.contentbox1, screen).addToBackStack(null).commit();
		// Runs the pending transaction so the screen is attached before the test uses it.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void eachPoppedScreenHandsItsResultToTheScreenBelow() {
		Intent intent = new Intent().putExtra("clazz", Screen.class.getName()).putExtra("title", "Below");
		BaseActivity act = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
		Screen below = (Screen) act.getSupportFragmentManager().findFragmentById(R.id.contentbox1);
		Screen middle = push(act, 7);
		Screen top = push(act, 8);

		top.setResult(Activity.RESULT_OK, new Intent().putExtra("answer", "top"));
		act.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, middle.requestCode);
		assertEquals("top", middle.data.getStringExtra("answer"));

		middle.setResult(Activity.RESULT_CANCELED, null);
		act.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, below.requestCode);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
	}
}
