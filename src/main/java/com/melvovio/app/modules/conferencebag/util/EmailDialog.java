/*
 * Shows a dialog with an e-mail field prefilled from getEmail. OK stores the trimmed text in
 * private preferences and then calls the listener; cancel only closes the dialog.
 */
package com.melvovio.app.modules.conferencebag.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.database.DB;

/**
 * Asks for the user's e-mail address and keeps it on the device.
 */
public class EmailDialog {

	public interface EmailDialogListener {
		void onFinish();
	}

	private static final String PREFS = "email";

	private final Context context;
	private final EmailDialogListener listener;

	/**
	 * listener may be null; nothing is called then.
	 */
	public EmailDialog(Context context, EmailDialogListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** The kept address, else the signed-in user's, or "" when there is none. */
	public static String getEmail(Context context) {
		// The user row's email is the default only while no address has been stored. Once OK has
		// saved "", getEmail returns "" and no longer falls back.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("email", DB.getFirstObject("user").get("email", ""));
	}

	public void show() {
		final EditText input = new EditText(context);
		input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		input.setText(getEmail(context));
		new AlertDialog.Builder(context).setTitle(R.string.change_email).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit writes synchronously on the main thread before the listener runs.
						context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
								.putString("email", input.getText().toString().trim()).commit();
						if (listener != null)
							listener.onFinish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
