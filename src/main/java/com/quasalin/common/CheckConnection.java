package com.quasalin.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quasalin.tvcalendar.library.R;

/**
 * Tells whether the device has a connection, and tells the user when it has none.
 */
public class CheckConnection {

	private Context context;
	private Activity activity;

	public CheckConnection(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void showDialog() {
		new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.dialog_connection_title))
			.setMessage(activity.getString(R.string.dialog_connection_message))
			.setPositiveButton(activity.getString(R.string.dialog_connection_ok), null)
			.show();
	}
}
