package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.usermodule.UserModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tells the server of changes to the user's personal program, each call in a thread of its own; no
 * result reaches the caller.
 */
public class PersonalProgramSync {

	/** Removes the item of type (session, exhibitor, attendee, catalog, other) and id. */
	public static void remove(final Context context, final String eventid, final String type, final String id) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("appid", App.id));
				parameters.add(new BasicNameValuePair("eventid", eventid));
				parameters.add(new BasicNameValuePair("userid", UserModule.getUserId(context)));
				parameters.add(new BasicNameValuePair("deviceid", User.getDeviceId()));
				parameters.add(new BasicNameValuePair("type", type));
				parameters.add(new BasicNameValuePair("id", id));
				Internet.request("removePersonalProgram", parameters);
			}
		}.start();
	}
}
