/*
 * Serves as the base for content fragments. When its view is created, it styles the support action
 * bar from the fragment arguments; it also handles Up navigation, analytics logging, fonts and
 * results. The bar shows either a text title over the LO navbar background or, when no title is
 * known and a navbarTitleImage exists, a composed bitmap with the logo centred on that background.
 * Results set here go to BaseActivity, which delivers them to the previous fragment once this one
 * is popped. The host must therefore be a BaseActivity, and the arguments must be non-null.
 */
package com.melvovio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.tcanalytics.TCAnalytics;

public abstract class BaseFragment extends Fragment {
	
	public static String KEY_TITLE = "title";
	public static String KEY_SHOW_HOME_AS_UP = "showHomeAsUp";

	protected boolean retained;
	protected View v;
	/**
	 * Taken from the "loggingpath" argument; when present, each resume logs it to TCAnalytics.
	 */
	private String path;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		view.setBackgroundColor(0xFFFFFFFF);
		
		Bundle bundle = getArguments();

		String title = bundle.getString(KEY_TITLE);

		// Defaults to true when the argument is missing.
		boolean showHomeAsUp = bundle.getBoolean(KEY_SHOW_HOME_AS_UP, true);
		path = bundle.getString("loggingpath");
		ActionBar ab = ((TCActivity)getActivity()).getSupportActionBar();

		if ((App.tablet || LO.getLoDrawable("navbarTitleImage") == null)
				&& title == null) {
			// Getting the title from the DataBase if it's a tablet or there is
			// no icon set, and the title is not set already
			title = DB.getFirstObject("app").get("name");
		}

		// A title from the arguments or the database wins over the logo image.
		if (title != null) {

			BitmapDrawable d2 = new BitmapDrawable(getResources(),LO.getNavbarBackground(getActivity()));
			ab.setBackgroundDrawable(d2);

			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(title);
		} else if (LO.getLoDrawable("navbarTitleImage") != null) {
			// Not tablet and icon set

			Bitmap bg = LO.getNavbarBackground(getActivity());

			// Action bar height in pixels from the theme, falling back to 48dp when the attribute
			// is missing or resolves to 0.
			int height = 0;
			TypedValue tv = new TypedValue();
			if (getActivity().getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				height = TypedValue.complexToDimensionPixelSize(tv.data,
						getActivity().getResources().getDisplayMetrics());
			}

			if (height == 0)
				height = Converter.convertDpToPixel(48, getActivity());

			int width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();

			Bitmap result = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			Bitmap newBg = Bitmap
					.createScaledBitmap(bg, width, height, true);
			canvas.drawBitmap(newBg, 0f, 0f, null);

			Bitmap logo = ((BitmapDrawable) LO.getLoDrawable("navbarTitleImage")).getBitmap();

			// Scales the logo to the bar height while keeping its aspect ratio. For example, a
			// 200x100 logo in a 144 px bar becomes 288 px wide and is drawn at x = (1080 - 288) /
			// 2 = 396 on a 1080 px wide screen.
			int logowidth = (int) (logo.getWidth() * ((double) height / (double) logo
					.getHeight()));

			logo = Bitmap.createScaledBitmap(logo, logowidth, height, true);

			canvas.drawBitmap(logo, (canvas.getWidth() - logo.getWidth()) / 2,
					0f, null);

			BitmapDrawable d = new BitmapDrawable(getResources(), result);
			ab.setBackgroundDrawable(d);

			// The logo bitmap takes the place of the title text, so the text is hidden.
			ab.setDisplayShowTitleEnabled(false);

		} else {
			// No title, icon or anything, db title
			ab.setTitle(DB.getFirstObject("app").get("name"));
		}

		ab.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes through the activity's back handling, so BaseActivity first offers it to this
		// fragment's onBackPressed; the super result is still returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	protected String getTitle() {
		return getArguments().getString("title");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Logs the path with an empty second value and the current Event id; without a path
		// nothing is logged.
		if(path!=null&&getActivity()!=null)
			TCAnalytics.log(getActivity(), path, "", Event.getInstance().getId());
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		if(getView()!=null){
			// Applies the app font across the view tree; the cast requires the root view to be a
			// ViewGroup.
			UI.setFont((ViewGroup)getView());
		}
	}
	
   /**
    * Sets the activity result and has BaseActivity keep the result, which is delivered to the
    * fragment below, with this fragment's request code, when this one is popped.
    */
   public void setResult(int resultCode,Intent data){
		((BaseActivity)getActivity()).setFragmentResult(resultCode, data);
	}
   
   /**
    * Returning false leaves the press to the activity; subclasses override this and return true to
    * consume it.
    */
   public boolean onBackPressed(){
	   return false;
   }	

	
}
