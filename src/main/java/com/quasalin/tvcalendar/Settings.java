/*
 * Runs the settings screen where the signed-in user manages linked accounts, clears the image
 * cache, logs out or deletes the account. Each remote action builds an ACTION_SYNC intent with a
 * "command" extra and the shared result receiver, and callWebservice starts the Webservice service
 * behind a spinner. onReceiveResult then branches on that command to update stored credentials and
 * the screen. Credentials live in the private "user-credentials" preferences, which getCredentials
 * copies into the CUser object and the login and fbSinc fields; those must be loaded before any
 * handler reads them. Facebook linking goes through the SDK authorize flow, whose result arrives
 * through onActivityResult.
 */
package com.quasalin.tvcalendar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.quasalin.common.CheckConnection;
import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.EditUser;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.json.JSONObject;

/**
 * Registers itself on mReceiver in onCreate, so every service reply for this screen comes back
 * through onReceiveResult.
 */
public class Settings extends PreferenceActivity implements ResultWebservice.Receiver {
	
	/**
	 * Result codes the service sends: RUNNING keeps the spinner up, FINISHED branches on the
	 * command, ERROR shows the service's error text.
	 */
	private static final int RUNNING=0;
	private static final int FINISHED=1;
	private static final int ERROR=2;
	private static final String PASSWORD="PASSWORDM";
	private static final String POST="POST";
	// USERNAME holds the app user's name, USERNAMEM the Miso user's name
	private static final String USERNAME="USERNAMEM";
	private static final String USERNAMEM="USERNAME";
	private static final String USERKEY="user-credentials";
	private static final String ID="IDM";
	private static final String EMAIL="EMAILM";
	private static final String LOGIN="LOGIN";
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	// The stored key names are crossed: the token goes under "FBEXPIRES", the expiry under "FBTOKEN"
	private static final String FBTOKEN="FBEXPIRES";
	private static final String FBEXPIRES="FBTOKEN";
	private static final String FACEBOOK="FACEBOOK";
	private static final String FBNAME="FBNAME";
	
	private EditTextPreference name, password;
	private ProgressDialog pd=null;
	/**
	 * Passed as the "receiver" extra in every service intent, which is how results find their way
	 * back here.
	 */
	public ResultWebservice mReceiver;
	private CUser us = new CUser();
	private ImageLoader il;
	private Context context;
	/**
	 * Loaded by getCredentials from the LOGIN and FACEBOOK ints; login 2 marks a Facebook sign-in
	 * and fbSinc 0 means no linked Facebook account.
	 */
	private Integer login, fbSinc;
	/**
	 * Set in LoginDialogListener before FacebookPUT is sent, then saved as FBNAME when that
	 * command finishes.
	 */
	private String firstName;
	private CheckBoxPreference checkboxMiso;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before any findPreference call, which would otherwise find nothing.
        addPreferencesFromResource(R.layout.settings);
        il = new ImageLoader(this);
        
        mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.wait_please_));
        context=this;
        password = (EditTextPreference)findPreference("editPassword");
        name = (EditTextPreference)findPreference("editName");
        // Has to come before the lines below, since us is still empty and the Integer fields login
        // and fbSinc stay null until now, so comparing them would throw.
        getCredentials();
        name.setText(us.getUsernameMiso());
        checkboxMiso = (CheckBoxPreference)findPreference("checkboxMiso");
        // A non-empty stored name means an earlier MisoGET succeeded, so the box starts checked.
        if (!us.getUsernameMiso().equals(""))
        	checkboxMiso.setChecked(true);
        checkboxMiso.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// The box has already flipped when this listener runs, so checked means the user
            	// asked to log in.
            	if (checkboxMiso.isChecked()){
            		pd.setTitle(getString(R.string.login_in_miso));
                	login();
                	
            	}else {
            		pd.setTitle(getString(R.string.logout_from_miso));
            		// The box stays checked until MisoDELETE finishes; only the FINISHED branch
            		// unchecks it, so an offline or failed logout still shows as logged in.
            		checkboxMiso.setChecked(true);
            		Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(),Webservice.class);
    				intent.putExtra("receiver",mReceiver);
    				intent.putExtra("command","MisoDELETE");
    				callWebservice(intent);
            	}
            	return true;

            }
        });
        Preference cachePref = findPreference("cache");
        cachePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
        		il.clearCache();
        		Toast.makeText(getBaseContext(), getString(R.string.cache_cleanned), Toast.LENGTH_LONG).show();

                return true;
            }
        });
        Preference logoutPref = findPreference("logout");
        logoutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// Clears only the app user's keys; the stored Miso name and Facebook keys stay.
            	// Finishing before Splash starts means Back does not return here.
            	Toast.makeText(getBaseContext(), getString(R.string.logout_succesfully), Toast.LENGTH_LONG).show();
            	clearCredentials();
            	finish();
        		Intent i = new Intent(getBaseContext(), Splash.class);
        	    startActivity(i);
                return true;
            }
        });
        Preference editPref = findPreference("edit");
        editPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
        		Intent i = new Intent(getBaseContext(), EditUser.class);
        	    startActivity(i);
                return true;
            }
        });
        Preference deletePref = findPreference("delete");
        deletePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	new AlertDialog.Builder(context)
                .setTitle(getString(R.string.warning))
                .setMessage(getString(R.string.removeuser))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // Runs only after the user confirms; the stored account data is cleared when
                    // UserDELETE finishes, not here.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), Webservice.class);
        				pd.setTitle(getString(R.string.delete_in_miso));
        				intent.setClass(getApplicationContext(), Webservice.class);
        				intent.putExtra("receiver",mReceiver);
        				intent.putExtra("command","UserDELETE");
        				callWebservice(intent);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
                return true;
            }
        });
        Preference loggedPref = findPreference("logged");
        loggedPref.setTitle(us.getUsername());
        Preference facebookPref = findPreference("linkFacebook");
        // The login check comes second so it wins: login 2 with fbSinc 1 shows the
        // logged-in-with-Facebook title, not the unlink one.
        if (fbSinc==0)
        	facebookPref.setTitle(getString(R.string.link_facebook_account));
        else
        	facebookPref.setTitle(getString(R.string.unlink_your_facebook_account));
        if (login==2)
        	facebookPref.setTitle(getString(R.string.logged_in_using_facebook_));
        facebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
            	// A Facebook sign-in cannot be unlinked from here, so the click only shows a
            	// message.
            	if (login==2)
					Toast.makeText(getBaseContext(), getString(R.string.logged_facebook), Toast.LENGTH_LONG).show();
            	else {
	        		if (fbSinc==0) {
	        			// The title flips to unlink at once, before authorize reports back;
	        			// FacebookPUT is sent only from LoginDialogListener.onComplete.
	        			facebook.authorize(Settings.this, new String[] { "publish_stream" },  new LoginDialogListener());
	        			preference.setTitle(getString(R.string.unlink_facebook_account));
	        		}else{
	        			pd.setTitle(getString(R.string.unlinking_your_facebook_account));
	        			try{
	        				// The logout runs in the background task; the title changes to link
	        				// right away, whatever that task's outcome.
	        				new DeleteFacebook().execute();
	        				preference.setTitle(getString(R.string.link_facebook_account));
	        			}catch (Exception e){
	        				preference.setTitle(R.string.unlink_your_facebook_account);
	        				Toast.makeText(getBaseContext(), getString(R.string.error_while_login_out), Toast.LENGTH_LONG).show();
	        			}
	        		}
            	}
                return true;
            }
        });
    }
	@Override
	public void onResume(){
		
		super.onResume();
 	    getCredentials();
        Preference loggedPref = findPreference("logged");
        loggedPref.setTitle(us.getUsername());
	}
    /**
     * Hands the Facebook login activity's result to the SDK, which then calls the
     * LoginDialogListener given to authorize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    /**
     * Receives the outcome of facebook.authorize and, on success, tells the server which Facebook
     * id belongs to this user.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
        	// Token and expiry are staged here and committed at the end of onComplete, even when
        	// the profile request below throws.
        	SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();
        	editor.putString(FBTOKEN,facebook.getAccessToken());
			editor.putLong(FBEXPIRES,facebook.getAccessExpires());
        	JSONObject json;
			try {
				// Fetches the user's profile for the id sent with FacebookPUT and the first name
				// kept for FBNAME.
				json = Utils.parseJson(facebook.request("me"));
				String facebookId = json.getString("id");
				firstName = json.getString("first_name");
				Intent i = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), Webservice.class);
	        	pd.setTitle(getString(R.string.linking_your_user));
	        	i.setClass(getApplicationContext(), Webservice.class);
				i.putExtra("facebookId", facebookId);
				i.putExtra("receiver",mReceiver);
				i.putExtra("command","FacebookPUT");
				callWebservice(i);
			} catch (FacebookError e) {
			    Toast.makeText(Settings.this, e.toString(), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(Settings.this, e.toString(), Toast.LENGTH_SHORT).show();
			}
			editor.commit();
        }
        public void onFacebookError(FacebookError error) {
        	// Any failure or cancel in the Facebook dialog closes the settings screen.
        	showToast(getString(R.string.authentication_with_facebook_failed_));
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
	/**
	 * Reads what the name and password EditTextPreferences saved in the default preferences, not
	 * the private credential store, and sends it with MisoGET. The box is unchecked until a
	 * FINISHED MisoGET checks it again and stores the name, so a failed or offline login leaves it
	 * off.
	 */
	private boolean login() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String user = prefs.getString("editName", "");
        String pass = prefs.getString("editPassword", "");
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), Webservice.class);
		intent.setClass(getApplicationContext(), Webservice.class);
		intent.putExtra("receiver",mReceiver);
		intent.putExtra("username", user);
		intent.putExtra("password", pass);
		intent.putExtra("command","MisoGET");
		callWebservice(intent);
		checkboxMiso.setChecked(false);
	    return true;
	}		
	/**
	 * ID goes back to "-1", the same default getCredentials uses when no user is stored, and LOGIN
	 * to 0.
	 */
	public boolean clearCredentials() {
	    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();
	    editor.putString(ID, "-1");
	    editor.putString(USERNAME, "");
	    editor.putString(PASSWORD, "");
	    editor.putString(EMAIL, "");
		editor.putInt(LOGIN,0);
	    return editor.commit();
	}	
	/**
	 * Clears both the stored Miso name and the copy held in us, so the name check in onCreate sees
	 * it empty next time.
	 */
	public boolean clearCredentialsMiso() {
	    SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();
	    editor.putString(USERNAMEM, "");
	    us.setUsernameMiso("");
	    return editor.commit();
	}
	/**
	 * FACEBOOK 0 makes fbSinc 0 after the next getCredentials, so the Facebook preference offers
	 * linking again. The toast appears before the commit, whatever it returns.
	 */
	public boolean clearFacebook(){
		 SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();
		 editor.putString(FBTOKEN, null);
		 editor.putLong(FBEXPIRES, 0);
		 editor.putInt(FACEBOOK, 0);
		 editor.putString(FBNAME, "");
		 Toast.makeText(getBaseContext(), getString(R.string.your_account_has_been_unlinked_from_facebook), Toast.LENGTH_LONG).show();
	     return editor.commit();
	}  
  /**
   * When offline, only the connection dialog appears: no spinner and no request, so the pending
   * result never arrives.
   */
  public void callWebservice(Intent intent){
	  	CheckConnection conn=new CheckConnection(getApplicationContext(),this);
		if (!conn.isConnected())
			conn.showDialog();
		else{
			pd.show();
			startService(intent);
		}
	}
  /**
   * Defaults cover a fresh install: ID "-1", empty strings, and 0 for LOGIN and FACEBOOK.
   */
  public void getCredentials(){
	    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
	    us.setToken(sharedPreferences.getString(ID, "-1"));
	    us.setEmail(sharedPreferences.getString(EMAIL, ""));
	    us.setUsername(sharedPreferences.getString(USERNAME, ""));
	    us.setPassword(sharedPreferences.getString(PASSWORD, ""));
	    us.setUsernameMiso(sharedPreferences.getString(USERNAMEM, ""));
	    login = sharedPreferences.getInt(LOGIN, 0);
	    fbSinc = sharedPreferences.getInt(FACEBOOK, 0);
  }
  private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
	    String result;
	    // Every reply carries the command it answers, which picks the FINISHED branch below.
	    String s = resultData.getString("command");
	    switch (resultCode) {
		    case RUNNING:
			    // The spinner is usually already up from callWebservice; showing it only when
			    // hidden avoids a second show.
			    if (!pd.isShowing()) 
				    pd.show();
			    break;
		    case FINISHED:
			    if (s.equals("MisoGET")){
			    	result = resultData.getString("result");
			    	checkboxMiso.setChecked(true);
			    	// The saved Miso name comes from the preference text the user typed, not from
			    	// the reply; POST is also set to true.
			    	us.setUsernameMiso(name.getText().toString());
			    	SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();
			    	editor.putString(USERNAMEM, us.getUsernameMiso());
				    editor.putBoolean(POST, true);
				    editor.commit();
			    	pd.dismiss();
					Toast.makeText(getBaseContext(), getString(R.string.logged_in_miso), Toast.LENGTH_LONG).show();
			    } else if (s.equals("UserDELETE")){
			    	result = resultData.getString("result");
			    	pd.dismiss();
			    	clearCredentials();
			    	Toast.makeText(getBaseContext(), getString(R.string.user_deleted), Toast.LENGTH_LONG).show();
			    	// Same order as logout: finish first, then Splash, since the deleted user has
			    	// nothing left to show here.
			    	finish();
        			Intent i = new Intent(getBaseContext(), Splash.class);
        		    startActivity(i);
			    } else if (s.equals("FacebookPUT")){
			    	result = resultData.getString("result");
			    	
			    	SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE).edit();
			    	editor.putInt(FACEBOOK,1);
			    	editor.putString(FBNAME, firstName);
					editor.commit();
					// Reloading makes fbSinc 1, so the next click on the Facebook preference takes
					// the unlink path.
					getCredentials();
					pd.dismiss();
					Toast.makeText(getBaseContext(), getString(R.string.correctly_linked_to_facebook), Toast.LENGTH_LONG).show();
				    
			    }else if (s.equals("MisoDELETE")){
			    	result = resultData.getString("result");
			    	pd.dismiss();
			    	clearCredentialsMiso();
			    	checkboxMiso.setChecked(false);
			    	// setText on these preferences also overwrites the saved values that login()
			    	// reads.
			    	name.setText("");
			    	password.setText("");
					Toast.makeText(getBaseContext(), getString(R.string.miso_logout), Toast.LENGTH_LONG).show();
					
					
			    }
			    break;
		    case ERROR: 
			    pd.dismiss();
			    // On error the service supplies an ErrorClass under EXTRA_TEXT whose text is shown
			    // as is; stored state is left alone, so a failed MisoGET leaves the box unchecked.
			    ErrorClass er = resultData.getParcelable(Intent.EXTRA_TEXT);
		    	Toast.makeText(getBaseContext(), er.getText(), Toast.LENGTH_LONG).show();
		    	break;
	    }
	}
	    /**
	     * Logs out of the Facebook SDK on a background thread; only if that threw nothing are the
	     * stored Facebook keys cleared and credentials reloaded on the main thread.
	     */
	    public class DeleteFacebook extends AsyncTask <String,Void,Boolean> { 
	        
		    @Override
	        protected void onPreExecute() { 
	                if (!pd.isShowing()) {
	                        pd.show();
	                }
	                
	        }    
	        @Override
	        protected Boolean doInBackground(String... msg) {
	        	Boolean b;
	        	try{
	        		facebook.logout(context);
	        		b=true;
	        	}catch (Exception e){
	        		Toast.makeText(getBaseContext(), R.string.error_while_login_out, Toast.LENGTH_LONG).show();
	        		b=false;
	        	}
	        	return b;
	        }
	        @Override
	        protected void onPostExecute(Boolean result) { 
	                if (result){
	                    clearFacebook();
	                    getCredentials();
					}
	                // The spinner is dismissed whether or not the logout succeeded.
	                pd.dismiss();
	        }	
}
}
