package com.melvovio.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.BaseFragment;

/**
 * Stand-in for the camera scanner, a device not had here: the code is typed, and "Scan" answers it
 * as the scanner would, as the "SCAN_RESULT" extra with RESULT_OK.
 */
public class ScanFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(getActivity());
		code.setId(R.id.scan_code);
		code.setHint(R.string.scan);
		layout.addView(code);
		Button scan = new Button(getActivity());
		scan.setId(R.id.scan_button);
		scan.setText(R.string.scan);
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
				getActivity().finish();
			}
		});
		layout.addView(scan);
		return layout;
	}
}
