/*
 * Sends profile changes and push-notification on/off requests to the server, each on its own
 * background thread, and reports the outcome to a listener on the activity's UI thread. The three
 * static entry points only build and start a thread, so they return at once and the caller learns
 * the result only through onComplete or onError. The profile update first uploads a new image when
 * the given file exists and uses the returned text as the image URL. It then posts all fields and
 * copies the server's answer into the local attendees table.
 */
package com.melvovio.app.modules.profile.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.melvovio.CNGOF3560.GCMIntentService;
import com.melvovio.CNGOF3560.R;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.usermodule.UserModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ProfileRequest {
	/**
	 * String.format in the update thread fills this with the app id, the event id and the user id,
	 * in that order, so each user's image goes under its own path.
	 */
	private static final String IMAGE_UPLOAD = "http://upload.example/app_%1$s/event_%2$s/user_%3$s/";
	private static final String UPDATE_USER = "updateUser";

	/**
	 * The threads in this class invoke both callbacks through Activity.runOnUiThread, so
	 * implementations may touch views directly.
	 */
	public interface ProfileRequestListener {
		void onComplete();
		void onError();
	}
	
	/**
	 * Returns immediately. When the file exists, imageurl is replaced by the upload's answer; when
	 * it does not, imageurl is sent as given.
	 */
	public static void update(ProfileRequestListener listener, Activity act, String eventid, String firstname, String name, String company, String function,
             String email, String phonenr, String description, String country, String imageurl, File file) {
		new UpdateThread(listener, act, eventid, firstname, name, company, function, email, phonenr, description, country, imageurl, file).start();
	}
	
	public static void enablePush(ProfileRequestListener listener, Activity act) {
		new EnablePushThread(listener, act).start();
	}
	
	public static void disablePush(ProfileRequestListener listener, Activity act) {
		new DisablePushThread(listener, act).start();
	}
	
	/**
	 * Unregisters this device from push. Only a null response from Internet.request counts as
	 * failure; any other answer, whatever its content, is reported as complete.
	 */
	static class DisablePushThread extends Thread {
		ProfileRequestListener listener;
		private Activity act;

		public DisablePushThread(ProfileRequestListener listener, Activity act) {
			this.act = act;
			this.listener = listener;
		}

		@Override
		public void run() {
			super.run();
			String environment =  "melvovio_demo";
			
			List<NameValuePair> nvp = new ArrayList<>();
			nvp.add(new BasicNameValuePair("appid", App.id));
			nvp.add(new BasicNameValuePair("deviceid", User.getDeviceId()));
			nvp.add(new BasicNameValuePair("environment", environment));
			nvp.add(new BasicNameValuePair("os", "android"));
			final String response = Internet.request("disablePush", nvp, act);
			
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failed request (no answer) is told as an error.
					if (response != null)
						listener.onComplete();
					else
						listener.onError();
				}
			});
		}
	}
	
	/**
	 * Registers for push with the registration id from GCMIntentService and a key derived from the
	 * app id. Unlike the disable request, it sends no os field.
	 */
	static class EnablePushThread extends Thread {
		ProfileRequestListener listener;
		private Activity act;

		public EnablePushThread(ProfileRequestListener listener, Activity act) {
			this.act = act;
			this.listener = listener;
		}

		@Override
		public void run() {
			super.run();
			String environment =  "melvovio_demo";
			
			List<NameValuePair> nvp = new ArrayList<>();
			// The key is the md5 of the fixed prefix joined to App.id, so it is the same on every
			// device of one app.
			nvp.add(new BasicNameValuePair("key", Converter.md5("KEY_SALT_PLACEHOLDER" + App.id)));
			nvp.add(new BasicNameValuePair("phoneid", GCMIntentService.getRegid(act)));
			nvp.add(new BasicNameValuePair("appid", App.id));
			nvp.add(new BasicNameValuePair("deviceid", User.getDeviceId()));
			nvp.add(new BasicNameValuePair("environment", environment));
			
			final String response = Internet.request("activatePushAndroid", nvp, act);
			
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failed request (no answer) is told as an error.
					if (response != null)
						listener.onComplete();
					else
						listener.onError();
				}
			});
		}
	}
	
	/**
	 * Holds the profile fields captured at construction; imageurl is the only one that run
	 * reassigns.
	 */
	static class UpdateThread extends Thread {
		ProfileRequestListener listener;
		private Activity act;
		private String eventid;
		private String firstname;
		private String name;
		private String company;
		private String function;
		private String email;
		private String phonenr;
		private String description;
		private String country;
		private String imageurl;
		private File file;


		public UpdateThread(ProfileRequestListener listener, Activity act,
				String eventid, String firstname, String name, String company,
				String function, String email, String phonenr,
				String description, String country,
				String imageurl, File file) {
			this.listener = listener;
			this.act = act;
			this.eventid = eventid;
			this.firstname = firstname;
			this.name = name;
			this.company = company;
			this.function = function;
			this.email = email;
			this.phonenr = phonenr;
			this.description = description;
			this.country = country;
			this.imageurl = imageurl;
			this.file = file;
		}
		
		@Override
		public void run() {
			super.run();
			
			try {
				// The upload runs first because its answer becomes the imageurl sent in the
				// profile post below.
				if(file.exists()){
					MultipartEntity entity = new MultipartEntity();
			        entity.addPart("file", new FileBody(file));
			        HttpPost post = new HttpPost(String.format(IMAGE_UPLOAD, App.id, eventid, UserModule.getUserId(act)));
			        post.setEntity(entity);
			        post.addHeader("Accept", "text/plain");
			        HttpClient client = new DefaultHttpClient();
			        HttpResponse httpResponse = client.execute(post);
			        // An error answer is no image URL: the update fails instead.
			        if (httpResponse.getStatusLine().getStatusCode() >= 400)
			        	throw new IOException(httpResponse.getStatusLine().toString());
			        // The whole response body is taken as the new image URL, with no parsing.
			        imageurl = EntityUtils.toString(httpResponse.getEntity());
				}
		        
		        
		        // Each field becomes a text part. The user id comes from UserModule rather than
		        // from the caller.
		        MultipartEntity entity = new MultipartEntity();
				entity.addPart("firstname", new StringBody(firstname));
		        entity.addPart("name", new StringBody(name));
		        entity.addPart("company", new StringBody(company));
		        entity.addPart("function", new StringBody(function));
		        entity.addPart("email", new StringBody(email));
		        entity.addPart("phonenr", new StringBody(phonenr));
		        entity.addPart("description", new StringBody(description));
		        entity.addPart("country", new StringBody(country));
		        entity.addPart("imageurl", new StringBody(imageurl));
		        entity.addPart("userid", new StringBody(UserModule.getUserId(act)));
		        // The endpoint is the base URL from the string resources with updateUser appended.
		        HttpPost post = new HttpPost(act.getString(R.string.basecallurl) + UPDATE_USER);
		        post.setEntity(entity);
		        HttpClient client = new DefaultHttpClient();
		        HttpResponse httpResponse = client.execute(post);
		        String response = EntityUtils.toString(httpResponse.getEntity());
		        
		        // The local row is filled from the data object the server returns, not from the
		        // values just sent. A missing key throws and ends in onError.
		        JSONObject attendee = new JSONObject(response).getJSONObject("data");
		        ContentValues cv = new ContentValues();
		        cv.put("firstname", attendee.getString("firstname"));
		        cv.put("name", attendee.getString("name"));
		        cv.put("company", attendee.getString("company"));
		        cv.put("function", attendee.getString("function"));
		        cv.put("email", attendee.getString("email"));
		        cv.put("phonenr", attendee.getString("phonenr"));
		        cv.put("description", attendee.getString("description"));
		        cv.put("country", attendee.getString("country"));
		        cv.put("imageurl", attendee.getString("imageurl"));
		        // The id is quoted by sqlEscapeString before it goes into the where clause; for
		        // example, 42 becomes '42'.
		        DB.update("attendees", cv, "id == " + DatabaseUtils.sqlEscapeString(attendee.getString("id")));
		        
		        act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				});
		        
				
			} catch (Exception e) {
				// Any failure in either post, in JSON parsing or in the database write ends here,
				// so each run gives the listener one callback.
				e.printStackTrace();
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onError();
					}
				});
			}
		}
	}
}
