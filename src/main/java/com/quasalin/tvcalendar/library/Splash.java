/*
 * Entry screen that decides whether a sign-in is needed. onCreate reads the stored credentials; a
 * stored ID opens Main straight away, otherwise the sign-in layout offers Facebook, new user and
 * existing user choices. The Facebook path authorises, reads the user's profile and posts it to
 * the web service, and onReceiveResult then stores the returned credentials and opens Main. While
 * a request runs the progress dialog is shown, and an error dismisses it and re-enables the
 * Facebook button.
 */
package com.quasalin.tvcalendar.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Splash extends Activity  implements ResultWebservice.Receiver{

    /**
     * All these keys live in the USERKEY preferences file. Saved data is read back by the stored
     * strings, not the constant names, so changing a string loses earlier sign-ins.
     */
    private static final String FACEBOOK = "FACEBOOK";
   	private static final String EMAIL = "EMAILM";
	private static final String ID = "IDM";
	private static final String PASSWORD = "PASSWORDM";
	private static final String USERNAME = "USERNAMEM";
	private static final String FBTOKEN = "FBEXPIRES";
    private static final String FBEXPIRES = "FBTOKEN";
    private static final String FBNAME = "FBNAME";
    private static final String USERNAMEM = "USERNAME";
    private static final String LOGIN = "LOGIN";
    protected boolean _active = true;
    protected int _splashTime = 5000;
    private final static String USERKEY = "user-credentials";
    /**
     * Stored user ID, or "-1" when nobody has signed in.
     */
    private String logged;
    private long expires;
    private String access_token;
    /**
     * Sign-in mode from preferences; Facebook sign-in writes 2, and a Facebook login posts to the
     * service only when this is 0 or 2.
     */
    private Integer login;
    /**
     * Set to 1 after a successful Facebook sign-in; with an invalid session it starts a Facebook
     * login at launch.
     */
    private Integer fbSinc;
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	public ResultWebservice mReceiver;
	public Animation rotation;
	private ProgressDialog pd = null;
	private String firstName;
	private String username;
	protected CList_Episodes Episodes;
	public ImageLoader imageLoader;

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// StrictMode exists from API 9. permitAll lifts its thread checks, and the Facebook
		// profile read below is a blocking network call.
		if (Build.VERSION.SDK_INT >= 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}	
		
		imageLoader = new ImageLoader(Splash.this);	
		// Credentials must be loaded before the fields are read below.
		getCredentials();		
		imageLoader.clearCache();	    
	    
	    // Created before any request, since callWebservice and onReceiveResult show and dismiss
	    // it.
	    pd = new ProgressDialog(Splash.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(getString(R.string.wait_please_));
		pd.setTitle(getString(R.string.log_in_to_facebook));
	    
	    if(access_token != null) {
			facebook.setAccessToken(access_token);
		}
		// An expiry of 0 means none was stored.
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}
	    
		if (!facebook.isSessionValid() && fbSinc == 1)
	    {
	    	logFB();
	    }		
	    	    
	    // Any stored ID other than "-1" counts as signed in: this activity finishes and Main opens
	    // with type 0.
	    if (!logged.equals("-1")){
			finish();
			Intent i = new Intent(getBaseContext(), Main.class);
			i.putExtra("type", 0);
			startActivity(i);
		}
		else {

	    // Only the signed-out path gets a layout, a receiver and an animation.
	    setContentView(R.layout.splash);
	    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    mReceiver = new ResultWebservice(new Handler());
	    mReceiver.setReceiver(this);
	    rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotation.setRepeatCount(Animation.INFINITE);
		}
		AppRater.app_launched(this);
	}
		
	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search dialog from opening on this screen.
		return false;
	}
	
	/**
	 * The button is disabled so taps can't start a second login; a FacebookPOST or ERROR reply
	 * enables it again.
	 */
	public void onFacebook(View view) {
		((Button) findViewById(R.id.btnFacebook)).setEnabled(false);
		logFB();
		
	}
	
	public void logFB(){
		facebook.authorize(this, new String[] {"publish_stream", "offline_access"}, Facebook.FORCE_DIALOG_AUTH,new LoginDialogListener());
	}
	
	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the Facebook login activity back to the session so the dialog
		// listener is called.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	public void onNewUser(View view) {
		Intent i = new Intent(getBaseContext(), NewUser.class);
		startActivity(i);
				
	}
	
	public void onOldUser(View view) {
		Intent i = new Intent(getBaseContext(), LoginUser.class);
		startActivity(i);
				
	}
	
	public void callWebservice(Intent intent){
		CheckConnection checkconnection = new CheckConnection(getApplicationContext(), this);
		// With no connection a dialog is shown and no request starts; otherwise the progress
		// dialog appears before the service starts.
		if (!checkconnection.isConnected())
			checkconnection.showDialog();
		else
		{
		    pd.show();
			startService(intent);
		}
	}

	public void getCredentials() {
		// Defaults when nothing is stored: ID "-1", no token, expiry 0, login 0 and Facebook flag
		// 0.
		SharedPreferences pref = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE); 
		logged  = pref.getString(ID, "-1");
		access_token = pref.getString(FBTOKEN, null);
		expires = pref.getLong(FBEXPIRES, 0);
		login = pref.getInt(LOGIN, 0);
		fbSinc = pref.getInt(FACEBOOK, 0);
	}
	
	class LoginDialogListener implements Facebook.DialogListener {

		/**
		 * Saves the new token and expiry. In mode 0 or 2 it also reads the profile and posts the
		 * Facebook id and username with an empty email.
		 */
		public void onComplete(Bundle values) {			
			SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();	
			editor.putString(FBTOKEN, facebook.getAccessToken());
			editor.putLong(FBEXPIRES, facebook.getAccessExpires());
			
			if (login == 2 || login == 0)
			{
				editor.putInt(LOGIN, 2);
				
				try {
	        		JSONObject json = Utils.parseJson(facebook.request("me"));
	        		String facebookId = json.getString("id");
	        		firstName = json.getString("first_name");
	        		username = json.getString("username");
	        		
	        		Intent intent = new Intent(Intent.ACTION_SYNC);
	        		intent.setClass(Splash.this,
							Webservice.class);
	        		intent.putExtra("facebookId", facebookId);
					intent.putExtra("username", username);
					intent.putExtra("email", "");
					intent.putExtra("receiver", mReceiver);
					intent.putExtra("command", "FacebookPOST");
					callWebservice(intent);
	        		
	        	} catch (FacebookError e) {
					Toast.makeText(Splash.this, e.toString(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(Splash.this, e.toString(), Toast.LENGTH_SHORT).show();
	        	}
			}
			// Committed after the try, so the token and expiry are kept even if reading the
			// profile fails.
			editor.commit();
		}
		public void onFacebookError(FacebookError error) {
			showToast(getString(R.string.authentication_with_facebook_failed_));
			// Any Facebook failure or a cancel closes the splash screen.
			finish();
		}
		public void onError(DialogError error) {
			showToast(getString(R.string.authentication_with_facebook_failed_));
			finish();
		}
		public void onCancel() {
			showToast(getString(R.string.authentication_with_facebook_cancelled_));
			finish();
		}
	}
	
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String command = resultData.getString("command");
		switch (resultCode) 
		{
		case RUNNING:
			// RUNNING shows the dialog only if it isn't already up.
			if(!pd.isShowing()){
				pd.show();
			}
			break;
		case FINISHED:
			if (command.equals("FacebookPOST")){
				CUser u = resultData.getParcelable("result");
				SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();					
		    	// A Facebook user has no password. The returned token is saved as ID, so the next
		    	// launch skips this screen.
		    	editor.putString(PASSWORD, "");
				editor.putString(USERNAME, u.getUsername());
				editor.putString(EMAIL , u.getEmail());
				editor.putString(ID, u.getToken());
				editor.putInt(LOGIN, 2);
				editor.putInt(FACEBOOK, 1);
				editor.putString(FBNAME, firstName);
				editor.putString(USERNAMEM, u.getUsernameMiso());
				editor.commit();
				((Button) findViewById(R.id.btnFacebook)).setEnabled(true);
				pd.dismiss();
				Toast.makeText(getBaseContext(), getString(R.string.user_logged), Toast.LENGTH_LONG).show();
			
				// Finishing first keeps this screen out of the back stack once Main opens.
				finish();
				Intent i = new Intent(getBaseContext(), Main.class);
				i.putExtra("type", 0);
				startActivity(i);
			}
			else if(command.equals("FacebookGET")){
				Episodes = resultData.getParcelable("result");
				Bundle contenedor = new Bundle();
				contenedor.putParcelable("episodes", Episodes);
				Intent i = new Intent(this, ListEpisodes.class);
				i.putExtras(contenedor);
				startActivity(i);	
			}
			break;
		case ERROR:
			pd.dismiss();
			((Button) findViewById(R.id.btnFacebook)).setEnabled(true);
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
			Toast.makeText(getBaseContext(), error.getText(), Toast.LENGTH_LONG).show();
			
			break;
		}

	}

	public boolean onTouchEvent(MotionEvent evt) {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
                // Any touch-down clears _active, and returning true marks every touch as handled.
                _active = false;
        }
        return true;
	}
}
