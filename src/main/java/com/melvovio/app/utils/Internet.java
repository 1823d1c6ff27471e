package com.melvovio.app.utils;

import android.app.Activity;
import android.content.ContentValues;

import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls to the server. A method name is appended to R.string.basecallurl, a full URL is used as it
 * is. Parameters are posted as a form; null parameters mean a GET. A failed call answers null.
 */
public class Internet {

	public static String request(String method, List<NameValuePair> params) {
		InputStream in = requestInputstream(method, params);
		if (in == null)
			return null;
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String response = scanner.hasNext() ? scanner.next() : "";
		scanner.close();
		return response;
	}

	public static String request(String method, List<NameValuePair> params, Activity act) {
		return request(method, params);
	}

	public static InputStream requestInputstream(String method, List<NameValuePair> params) {
		try {
			String url = method.startsWith("http") ? method : App.act.getString(R.string.basecallurl) + method;
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (params != null) {
				StringBuilder body = new StringBuilder();
				for (NameValuePair pair : params) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() >= 400)
				return null;
			return connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * In a thread: sends the unsynced personal rows (the conference bag) to the server and stores its
	 * answer, the user's whole bag and personal program, as synced; then runs listener, if any, on
	 * the main thread.
	 */
	public static void synchConferencebag(final Runnable listener) {
		new Thread() {
			@Override
			public void run() {
				JSONArray rows = new JSONArray();
				for (TCObject row : DB.getListFromDb("personal", "synced", "0"))
					rows.put(new JSONObject(row.vars));
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid", App.id));
				params.add(new BasicNameValuePair("userid", UserModule.getUserId(App.act)));
				params.add(new BasicNameValuePair("deviceid", User.getDeviceId()));
				params.add(new BasicNameValuePair("personal", rows.toString()));
				if (new AppParser(App.act).parseGetEvent(requestInputstream("synchConferencebag", params), null)) {
					ContentValues cv = new ContentValues();
					cv.put("synced", "1");
					DB.update("personal", cv, null);
				}
				if (listener != null)
					App.act.runOnUiThread(listener);
			}
		}.start();
	}
}
