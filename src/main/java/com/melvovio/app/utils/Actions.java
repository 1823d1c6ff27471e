package com.melvovio.app.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

/**
 * Hands a call, a mail or a web form to the apps that do them.
 */
public class Actions {

	public static void doCall(String number) {
		App.act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static void doMail(String address) {
		App.act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	public static void doMail(Fragment fragment, String to, Spanned body, ArrayList<Uri> attachments) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_HTML_TEXT, Html.toHtml(body));
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
		fragment.startActivity(Intent.createChooser(intent, null));
	}

	/** Opens a web form in the app's web view. */
	public static void openForm(Fragment fragment, String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		Navigation.open(fragment.getActivity(), intent, Navigation.WEBVIEW, null);
	}
}
