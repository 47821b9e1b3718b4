package com.quasalin.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.quasalin.tvcalendar.library.R;

/**
 * Counts the app's launches and, once it has been used long enough, asks the user once to rate it.
 */
public class AppRater {

	private final static String PREFS = "apprater";
	private final static String DONT_SHOW = "dontshowagain";
	private final static String LAUNCHES = "launch_count";
	private final static String FIRST_LAUNCH = "date_firstlaunch";

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(DONT_SHOW, false))
			return;

		SharedPreferences.Editor editor = prefs.edit();
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		editor.putLong(LAUNCHES, launches);
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH, firstLaunch);
		}

		// Asked once: whatever the answer, the prompt does not come back on its own.
		if (launches >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			editor.putBoolean(DONT_SHOW, true);
			showRateDialog(context);
		}
		editor.commit();
	}

	private static void showRateDialog(final Context context) {
		String appName = context.getString(R.string.app_name);
		new AlertDialog.Builder(context)
			.setTitle("Rate " + appName)
			.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
					editor.putBoolean(DONT_SHOW, false);
					editor.putLong(LAUNCHES, 0);
					editor.commit();
				}
			})
			.setNegativeButton("No, thanks", null)
			.show();
	}
}
