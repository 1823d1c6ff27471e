package com.melvovio.app.modules.launcher;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the ad banner: the ad service is not rebuilt here, so the ad box stays empty.
 */
public class AdFragment extends Fragment {

	public static AdFragment newInstance() {
		return new AdFragment();
	}
}
