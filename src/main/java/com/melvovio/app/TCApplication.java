package com.melvovio.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;

import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;

import java.io.File;
import java.util.Locale;

public class TCApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DB.open(this);
		// The folder where the profile's picture is taken or copied to (EditProfileFragment).
		new File(Environment.getExternalStorageDirectory(), "MelvoVio").mkdirs();
	}

	/** Shows the app's texts in the language chosen for the event (the app's when null). */
	public static void updatelanguage(Context context, String eventid) {
		String[] language = User.getLanguage(context, eventid).split("_");
		Locale locale = language.length > 1 ? new Locale(language[0], language[1]) : new Locale(language[0]);
		Locale.setDefault(locale);
		Resources resources = context.getApplicationContext().getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
