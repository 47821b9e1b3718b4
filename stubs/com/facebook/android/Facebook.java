/*
 * Stand-in for the Facebook Android SDK's Facebook class, used because Facebook sign-in is an
 * outside service that is not rebuilt here. It signs in one local identity: authorize gives it a
 * session at once, and request("me") answers with that identity's profile. No network is used.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;

	private static final String LOCAL_ID = "100000000000001";
	private static final String LOCAL_FIRST_NAME = "Local";
	private static final String LOCAL_USERNAME = "local.facebook.user";
	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, 0, listener);
	}

	/**
	 * Signs the local identity in and reports onComplete on the activity's main thread, as the
	 * SDK does once its login screen returns.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
		accessToken = appId + "|" + LOCAL_ID + "|" + System.currentTimeMillis();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onComplete(new Bundle());
			}
		});
	}

	/**
	 * No login screen is started, so there is no result to finish.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) {
		if (!isSessionValid())
			throw new FacebookError("An active access token must be used to query information about the current user.");
		if (!graphPath.equals("me"))
			throw new FacebookError("Unknown path: " + graphPath);
		return "{\"id\":\"" + LOCAL_ID + "\",\"first_name\":\"" + LOCAL_FIRST_NAME
				+ "\",\"username\":\"" + LOCAL_USERNAME + "\"}";
	}

	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
