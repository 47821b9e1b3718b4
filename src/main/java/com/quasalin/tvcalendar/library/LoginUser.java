/*
 * Signs a user in: onClick checks that both fields are filled, hashes the typed password with
 * Utils.md5 and builds a "UserGET" request, which callWebservice hands to the Webservice service
 * after a connectivity check. The service reports back through mReceiver to onReceiveResult. On
 * success it writes the returned email and token plus a login flag to the "user-credentials"
 * preferences and opens Main; on error it re-enables the buttons and shows the error text. The
 * login and restore buttons stay disabled from the moment a request is built until an answer or a
 * failed connection check comes back.
 */
package com.quasalin.tvcalendar.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasalin.common.AppRater;
import com.quasalin.common.CheckConnection;
import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.Utils;

public class LoginUser extends Activity implements ResultWebservice.Receiver{
	/**
	 * Built in onCreate with a Handler tied to the looper of the thread running onCreate, the main
	 * thread, and passed inside each request intent so results can reach onReceiveResult.
	 */
	public ResultWebservice mReceiver;
	
	/**
	 * Compared against resultCode in onReceiveResult, so they have to match the codes the
	 * Webservice service reports.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
  	private static final int ERROR = 2;
	Animation rotation;
	
	/**
	 * NewUser uses the same preference file and the same key strings, so both screens read and
	 * overwrite one set of stored credentials; renaming a value here would split that data.
	 */
	private static final String USERKEY = "user-credentials";
    private static final String USERNAME = "USERNAMEM";
    private static final String EMAIL = "EMAILM";
    private static final String PASSWORD = "PASSWORDM";
    private static final String USERNAMEM = "USERNAME";
    private static final String LOGIN = "LOGIN";
    private static final String ID = "IDM";
    
    
    private ImageView refreshImage = null;
	
	
	
	private EditText username;
    private EditText password1;
    private String pass;
    /**
     * Filled by getCredentials only; onReceiveResult declares its own local user, so the user
     * received from the server never replaces this field.
     */
    private CUser user=new CUser();
    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loginuser);
        
        mReceiver= new ResultWebservice(new Handler());
        mReceiver.setReceiver(this);
        
        username=(EditText)findViewById(R.id.username);
        password1=(EditText)findViewById(R.id.password1);
        // Has to run after the two EditText lookups, because getCredentials writes into those
        // fields.
        getCredentials();
        rotation= AnimationUtils.loadAnimation(this, R.anim.rotate);
        // With an infinite repeat count the rotation keeps going until onReceiveResult calls
        // clearAnimation.
        rotation.setRepeatCount(Animation.INFINITE);
    
  
        refreshImage=(ImageView)findViewById(R.id.imageRefresh);
        
     // check apprater
        AppRater.app_launched(this);
     
    }
	//Obtenemos el name y password guardado
    public void getCredentials(){
		SharedPreferences settings = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
		// Missing keys fall back to "-1" for the token and to empty strings otherwise, so on a
		// first launch both fields start empty.
		user.setToken(settings.getString(ID, "-1"));
		user.setEmail(settings.getString(EMAIL, ""));
		user.setUsername(settings.getString(USERNAME, ""));
		user.setPassword(settings.getString(PASSWORD, ""));
	    
		username.setText(user.getUsername());
		// onReceiveResult stores an empty PASSWORD after each login, so after a sign-in only the
		// username comes back prefilled.
		password1.setText(user.getPassword());
		
    }
	//---Login---
    public void onClick(View v) {

    	 // Username is checked before password, so a single tap shows at most one hint toast.
    	 if (username.getText().toString().equals("")){
			 Toast toast=Toast.makeText(getBaseContext(), getString(R.string.writeusername), Toast.LENGTH_LONG);
			 toast.show();
		 }
		 else{
		 		 
			 if (password1.getText().toString().equals("")){
				 Toast toast=Toast.makeText(getBaseContext(), getString(R.string.writepassword), Toast.LENGTH_LONG);
				 toast.show();
			 }
			 else{
				 ((Button)findViewById(R.id.btnLogin)).setEnabled(false);
				 ((Button)findViewById(R.id.btnRestore)).setEnabled(false); 
				 
		         // Only the value returned by Utils.md5 is sent as "password", not the typed text.
		         pass=Utils.md5(password1.getText().toString());
				 //call get user from webservice 
				 Intent intent = new Intent(Intent.ACTION_SYNC, null, this, Webservice.class);
				 
				 intent.putExtra("username", username.getText().toString());
				 intent.putExtra("password", pass);
				 intent.putExtra("receiver", mReceiver);
				 intent.putExtra("command", "UserGET");
				 
				    
				 callWebservice(intent);
			 }
		 }
	}
	
    public void onRestore(View v) {
    	// finish() runs before RecoverPassword starts, so this screen leaves the back stack and
    	// Back from there does not return to it.
    	finish();
		Intent i=new Intent(getBaseContext(), RecoverPassword.class);
		startActivity(i);
    }
    
    
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		CUser user;
		
		String command=resultData.getString("command");
		
		switch (resultCode){
    	case RUNNING:
    		break;
		case FINISHED:
			// Only a "UserGET" result is acted on; any other command under FINISHED just stops the
			// spinner below.
			if (command.equals("UserGET")){
				//get User from Webservice
				user = resultData.getParcelable("result");
					
				SharedPreferences settings = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
			    editor.putString(PASSWORD, "");  // The password itself is not kept
			    editor.putString(USERNAME, username.getText().toString());
			    editor.putString(EMAIL, user.getEmail());
			    editor.putString(ID, user.getToken());
			    // LOGIN and USERNAMEM are written only here; NewUser stores the other keys but not
			    // these two.
			    editor.putInt(LOGIN,1);
			    editor.putString(USERNAMEM,user.getUsernameMiso());
			    // commit() writes synchronously, so the values are saved before Main is started.
			    editor.commit();
			    
			    ((Button)findViewById(R.id.btnLogin)).setEnabled(true);
			    ((Button)findViewById(R.id.btnRestore)).setEnabled(true); 
				
			    Toast toast=Toast.makeText(getBaseContext(), getString(R.string.user_logged), Toast.LENGTH_LONG);
				toast.show();
				// Finishing first keeps Back in Main from returning to the login form; Main is
				// opened with "type" set to 0.
				finish();
				
				
				Intent i=new Intent(getBaseContext(), Main.class);
				i.putExtra("type", 0);
				startActivity(i);
    		}
			refreshImage.clearAnimation();
			break;
		
		case  ERROR:
			((Button)findViewById(R.id.btnLogin)).setEnabled(true);
			((Button)findViewById(R.id.btnRestore)).setEnabled(true); 
			refreshImage.clearAnimation();
			
			// Error details arrive as a parcelable under Intent.EXTRA_TEXT rather than under
			// "result".
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
			Toast toast=Toast.makeText(getBaseContext(),error.getText(), Toast.LENGTH_LONG);
			toast.show();
			break;
		}
	}

	/**
	 * Returning false keeps the search key from opening a search on this screen.
	 */
	public boolean onSearchRequested() {
		return false;
	}
	
public void callWebservice(Intent intent){
		
		// When offline the service is never started, so no result will arrive; the buttons are
		// re-enabled here instead.
		CheckConnection checkConnection=new CheckConnection(getApplicationContext(),this);
		if(!checkConnection.isConnected()){
			checkConnection.showDialog();
			((Button)findViewById(R.id.btnLogin)).setEnabled(true);
			((Button)findViewById(R.id.btnRestore)).setEnabled(true);
		}
		else{
			// The spinner starts only on the path that actually starts the service, so the result
			// callback is there to clear it.
			refreshImage.setImageResource(R.drawable.refresh);
			refreshImage.setAnimation(rotation);
			refreshImage.startAnimation(rotation);
			
			startService(intent);
		}
	}
}
