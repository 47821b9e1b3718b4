/*
 * Entry screen that either forwards a stored login straight to Main or offers ways to log in.
 * onCreate reads the user-credentials preferences, restores any saved Facebook token and expiry,
 * and when the stored ID is not "-1" it finishes and starts Main. Otherwise it shows the splash
 * layout and sets up the webservice receiver. Facebook login runs logFB through PostFacebook,
 * LoginDialogListener saves the token and posts the profile as FacebookPOST, and the FINISHED
 * reply stores the returned user and opens Main. The new-user and existing-user buttons open
 * NewUser or LoginUser.
 */
package com.quasalin.tvcalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.quasalin.common.AppRater;
import com.quasalin.common.CheckConnection;
import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CList_Episodes;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.json.JSONObject;

public class Splash extends Activity implements ResultWebservice.Receiver {

	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;

	/**
	 * Preference file and keys; the string value of each constant, not its name, is the key
	 * stored, and getCredentials and both save paths use these same constants.
	 */
	private static final String USERKEY = "user-credentials";
	private static final String EMAIL = "EMAILM";
	private static final String USERNAME = "USERNAMEM";
	private static final String PASSWORD = "PASSWORDM";
	private static final String ID = "IDM";
	private static final String FACEBOOK = "FACEBOOK";
	private static final String LOGIN = "LOGIN";
	private static final String USERNAMEM = "USERNAME";
	private static final String FBNAME = "FBNAME";
	private static final String FBEXPIRES = "FBTOKEN";
	private static final String FBTOKEN = "FBEXPIRES";
	public ResultWebservice mReceiver;
	public Animation rotation;
	protected CList_Episodes Episodes;
	/**
	 * Set to false on the first touch down.
	 */
	protected boolean _active = true;
	protected int _splashTime = 5000; // time to display the splash screen in ms
	private ProgressDialog pd = null;
	/**
	 * Stored ID; "-1" means no saved login, which keeps the splash on screen.
	 */
	private String logged;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private String username;
	/**
	 * Stored LOGIN value; the Facebook listener posts the profile only when it is 0 or 2.
	 */
	private Integer login;
	private String firstName;
	public ImageLoader imageLoader;
	public Context context;
	private String access_token;
	/**
	 * Stored FACEBOOK flag; 1 means a Facebook login was completed earlier.
	 */
	private Integer fbSinc;
	private long expires;

	/** Called when the activity is first created. */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// disable strict mode for call socket::network
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// instance image imageloader to download the posters
		imageLoader = new ImageLoader(this);

		// Must run first: the token restore, the session check and the logged branch below all
		// read the fields it sets.
		getCredentials();
		// Clears the poster cache on every launch.
		imageLoader.clearCache();
		pd = new ProgressDialog(this);
		// spinner style progress dialog
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.wait_please_));
		pd.setTitle(getString(R.string.log_in_to_facebook));
		context = this;
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		// With no valid session but a past Facebook login (flag 1), the Facebook login starts
		// again.
		if (!facebook.isSessionValid()) {
			if (fbSinc == 1) {
				PostFacebook b = new PostFacebook();
				b.execute(new String[] {});
			}
		}
		// A saved ID skips the splash; finish removes it so Back from Main does not return here.
		if (!logged.equals("-1")) {
			finish();
			Intent i = new Intent(getBaseContext(), Main.class);
			i.putExtra("type", 0);
			startActivity(i);
		} else {
			// The layout, portrait lock and receiver are set up only when no login is stored.
			setContentView(R.layout.splash);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mReceiver = new ResultWebservice(new Handler());
			mReceiver.setReceiver(this);
			rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
			rotation.setRepeatCount(Animation.INFINITE);
		}
		AppRater.app_launched(this);

	}

	@Override
	public boolean onSearchRequested() {
		// Disabling search on this Activity.
		return false;
	}

	/**
	 * The button stays disabled until PostFacebook's onPostExecute enables it, so repeated taps do
	 * not start overlapping logins.
	 */
	public void onFacebook(View v) {
		Button fb = (Button) findViewById(R.id.btnFacebook);
		fb.setEnabled(false);
		PostFacebook b = new PostFacebook();
		b.execute(new String[] {});
	}

	public void logFB() {
		// Asks for "publish_stream"; the result comes back through onActivityResult and
		// authorizeCallback to LoginDialogListener.
		facebook.authorize(this, new String[] { "publish_stream" },
				new LoginDialogListener());
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the Facebook SDK so a pending authorize can complete.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void onNewUser(View v) {

		Intent i = new Intent(getBaseContext(), NewUser.class);
		startActivity(i);

	}

	public void onOldUser(View v) {

		Intent i = new Intent(getBaseContext(), LoginUser.class);
		startActivity(i);

	}

	/**
	 * When offline only the connection dialog appears and no request is sent; otherwise the
	 * progress dialog shows until a reply dismisses it.
	 */
	public void callWebservice(Intent intent) {
		CheckConnection conn = new CheckConnection(getApplicationContext(),
				this);
		if (!conn.isConnected()) {
			conn.showDialog();
		} else {
			pd.show();
			startService(intent);
		}
	}

	public void getCredentials() {
		// read the stored credentials
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
		// Missing keys give "-1", a null token, zero expiry, LOGIN 0 and FACEBOOK 0.
		logged = prefs.getString(ID, "-1");
		access_token = prefs.getString(FBTOKEN, null);
		expires = prefs.getLong(FBEXPIRES, 0);
		login = prefs.getInt(LOGIN, 0);
		fbSinc = prefs.getInt(FACEBOOK, 0);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String command = resultData.getString("command");

		switch (resultCode) {
		case RUNNING:
			// A RUNNING report shows the progress dialog if it is not already visible.
			if (!pd.isShowing())
				pd.show();
			break;
		case FINISHED:
			if (command.equals("FacebookPOST")) {
				CUser u = resultData.getParcelable("result");
				// save user password
				SharedPreferences prefs = getApplicationContext()
						.getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// A Facebook login stores an empty password, LOGIN 2 and FACEBOOK 1; the returned
				// token goes under ID, which onCreate checks on the next launch.
				editor.putString(PASSWORD, "");
				editor.putString(USERNAME, u.getUsername());
				editor.putString(EMAIL, u.getEmail());
				editor.putString(ID, u.getToken());
				editor.putInt(LOGIN, 2);
				editor.putInt(FACEBOOK, 1);
				// firstName was set by LoginDialogListener before it sent the FacebookPOST
				// request.
				editor.putString(FBNAME, firstName);
				editor.putString(USERNAMEM, u.getUsernameMiso());
				editor.commit();
				Button fb = (Button) findViewById(R.id.btnFacebook);
				fb.setEnabled(true);
				pd.dismiss();
				Toast.makeText(getBaseContext(), getString(R.string.user_logged),
						Toast.LENGTH_LONG).show();
				finish();
				Intent i = new Intent(getBaseContext(), Main.class);
				i.putExtra("type", 0);
				startActivity(i);
			} else if (command.equals("FacebookGET")) {
				// A FacebookGET reply opens the library ListEpisodes activity with the episodes
				// parcel.
				Episodes = resultData.getParcelable("result");
				Bundle contenedor = new Bundle();
				contenedor.putParcelable("episodes", Episodes);
				Intent intent = new Intent(this,
						com.quasalin.tvcalendar.library.ListEpisodes.class);
				intent.putExtras(contenedor);
				startActivity(intent);
			}
			break;
		case ERROR:
			// Any error closes the progress dialog, enables the Facebook button again and shows
			// the server's text.
			pd.dismiss();
			Button fb = (Button) findViewById(R.id.btnFacebook);
			fb.setEnabled(true);
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
			Toast.makeText(getBaseContext(), error.getText(), Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	// TouchEvent
	// a touch marks the splash as no longer active
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			_active = false;

		// Returns true for every touch event, so the activity consumes them all.
		return true;
	}

	public class PostFacebook extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(final String... msg) {
			// Only starts authorize and always reports success; onPostExecute then enables the
			// button again.
			logFB();
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			Button fb = (Button) findViewById(R.id.btnFacebook);
			fb.setEnabled(true);
		}

	}

	class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * The token and expiry are always written, and the commit at the end runs even when the
		 * profile request below fails.
		 */
		public void onComplete(Bundle values) {
			// Edit Preferences and update facebook acess_token
			SharedPreferences prefs = getApplicationContext()
					.getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(FBTOKEN, facebook.getAccessToken());
			editor.putLong(FBEXPIRES, facebook.getAccessExpires());
			if (login == 2 || login == 0) {
				editor.putInt(LOGIN, 2);
				try {
					// Reads id, first_name and username from the "me" profile; any missing field
					// throws and goes to the toast below.
					JSONObject json = Utils.parseJson(facebook.request("me"));
					String facebookId = json.getString("id");
					firstName = json.getString("first_name");
					username = json.getString("username");
					// call webservice
					Intent intent = new Intent(Intent.ACTION_SYNC);
					intent.setClass(Splash.this, Webservice.class);
					intent.putExtra("facebookId", facebookId);
					intent.putExtra("username", username);
					intent.putExtra("email", "");
					intent.putExtra("receiver", mReceiver);
					intent.putExtra("command", "FacebookPOST");
					callWebservice(intent);
				} catch (FacebookError e) {
					Toast.makeText(Splash.this, e.toString(), Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					Toast.makeText(Splash.this, e.toString(), Toast.LENGTH_SHORT)
							.show();
				}
			}

			editor.commit();
		}

		/**
		 * Failure, error and cancel each show a toast and close the splash.
		 */
		public void onFacebookError(FacebookError e) {
			showToast(getString(R.string.authentication_with_facebook_failed_));
			finish();
		}

		public void onError(DialogError e) {
			showToast(getString(R.string.authentication_with_facebook_failed_));
			finish();
		}

		public void onCancel() {
			showToast(getString(R.string.authentication_with_facebook_cancelled_));
			finish();
		}
	}
}
