package com.melvovio.app.modules.scavengerhunt;

import android.content.Context;

import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the server, on a thread of its own, which scavenger hunt item the user (or the e-mail
 * address kept on the device) found.
 */
public class ScavengerhuntSync {

	public static void add(final Context context, final String eventid, final String itemid) {
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("appid", App.id));
		parameters.add(new BasicNameValuePair("eventid", eventid));
		parameters.add(new BasicNameValuePair("itemid", itemid));
		parameters.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
		parameters.add(new BasicNameValuePair("email", EmailDialog.getEmail(context)));
		new Thread() {
			@Override
			public void run() {
				Internet.request("addScavengerhunt", parameters);
			}
		}.start();
	}
}
