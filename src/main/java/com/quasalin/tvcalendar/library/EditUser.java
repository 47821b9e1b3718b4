/*
 * Activity screen that lets the user change the email, username and password kept in the
 * "user-credentials" shared preferences. onCreate builds the form, and getCredentials fills it
 * from those preferences. onClick checks the fields and sends a "UserPOST" intent to the
 * Webservice service, passing mReceiver so that results come back through onReceiveResult. That
 * callback stops the spinning image and then either saves the returned email and username back to
 * the preferences and closes the screen, or shows the error text and re-enables the edit button.
 */
package com.quasalin.tvcalendar.library;

import android.app.Activity;
import android.app.Dialog;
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

public class EditUser extends Activity implements ResultWebservice.Receiver {
	/**
	 * Codes compared with resultCode in onReceiveResult; RUNNING is received but does nothing.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	public ResultWebservice mReceiver;
	
	private CUser us = new CUser();
	
	/**
	 * Preference file and keys; getCredentials reads all four, while onReceiveResult writes back
	 * only EMAIL and USERNAME.
	 */
	private static final String USERKEY = "user-credentials";
	private static final String ID      = "IDM";
	private static final String EMAIL   = "EMAILM";
	private static final String USERNAME = "USERNAMEM";
	private static final String PASSWORD = "PASSWORDM";
	
	private EditText email;
	private EditText password1;
	private EditText password2;
	private EditText username;
	private String pass;
	
	// Animation
	private static ImageView pb = null;
	Animation rotation;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// SET FULL SCREEN
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
		setContentView(R.layout.edituser);
		// The Handler is created inside onCreate, so it is bound to the main thread's looper, and
		// the receiver is set before any request can be sent.
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		
		password1 = (EditText) findViewById(R.id.password1);
		password2 = (EditText) findViewById(R.id.password2);
		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		
		// Must follow the findViewById calls above, because it writes into the email and username
		// fields.
		getCredentials();
		rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotation.setRepeatCount(Animation.INFINITE);
        pb = (ImageView)findViewById(R.id.imageRefresh);
        AppRater.app_launched(this);
	}
	
public void getCredentials(){
		
		SharedPreferences user = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
		// With nothing stored, the token defaults to "-1" and the other values to empty strings;
		// the password is loaded but never shown in the form.
		us.setToken(user.getString(ID, "-1"));
		us.setEmail(user.getString(EMAIL, ""));
		us.setUsername(user.getString(USERNAME, ""));
		us.setPassword(user.getString(PASSWORD, ""));
		email.setText(us.getEmail());
		username.setText(us.getUsername());
	}

	public void onClick(View v) {
		Boolean error = false;
		// When both password fields are empty, only email and then username are required. Once
		// either password field has text, the two must match, and email and username go unchecked;
		// for example "abc" and "" fails with the bothpasswords message.
		if(password1.getText().toString().equals("") && password2.getText().toString().equals("")){
			if(email.getText().toString().equals("")){
				Toast.makeText(getBaseContext(), getString(R.string.writemail), Toast.LENGTH_LONG).show();
				error=true;
			}else if(username.getText().toString().equals("")){
				Toast.makeText(getBaseContext(), getString(R.string.username_can_not_be_empty), Toast.LENGTH_LONG).show();
				error=true;
			}
		}else if(!password1.getText().toString().equals(password2.getText().toString())){
			Toast.makeText(getBaseContext(), getString(R.string.bothpasswords), Toast.LENGTH_LONG).show();
			error=true;
		}
		
		if(!error){
			 ((Button) findViewById(R.id.btnEdit)).setEnabled(false);
			 // An empty field is sent as an empty string rather than as the hash of an empty
			 // string, so the request carries no new password.
			 if(password1.getText().toString().equals(""))
				 pass="";
			 else pass=Utils.md5(password1.getText().toString());
			 
	         // Explicit component intent to Webservice; "command" selects the operation and is
	         // read back from resultData in onReceiveResult.
	         Intent intent = new Intent("android.intent.action.SYNC", null, this, Webservice.class);        
	 		 intent.putExtra("email",email.getText().toString()); 
	     	 intent.putExtra("password",pass);
	     	 intent.putExtra("newusername",username.getText().toString());
	     	 intent.putExtra("receiver", mReceiver);	     	         
	     	 intent.putExtra("command", "UserPOST");
	     	    	 	
	         callWebservice(intent);
		}
	}
	
	public void onReceiveResult(int resultCode, Bundle resultData) {         
	        String command = resultData.getString("command");
	        
	    switch (resultCode) {
	            case RUNNING: 
	                break;
	            case FINISHED:
	            	// Only a UserPOST result is saved; the stored ID and PASSWORD keep their
	            	// earlier values.
	            	if (command.equals("UserPOST")){
	            		//RECOGEMOS EL USUARIO EDITADO
	            		CUser u = resultData.getParcelable("result");
	            		
	            		SharedPreferences user = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
	    				SharedPreferences.Editor credentials = user.edit();
	    				credentials.putString(EMAIL, u.getEmail());
	    				credentials.putString(USERNAME, u.getUsername());
	    				// commit writes synchronously, so the values are stored before finish
	    				// closes the screen.
	    				credentials.commit();
	    				
	    				((Button) findViewById(R.id.btnEdit)).setEnabled(true);
	                    Toast.makeText(getBaseContext(), getString(R.string.user_edited), Toast.LENGTH_LONG).show();
	                    finish();
	            	}
	                pb.clearAnimation();
	                break;
	            case ERROR:
	            	pb.clearAnimation();
	            	((Button) findViewById(R.id.btnEdit)).setEnabled(true);
	        	    // Error details arrive as an ErrorClass parcelled under Intent.EXTRA_TEXT.
	        	    ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
	        	    Toast.makeText(getBaseContext(), error.getText(), Toast.LENGTH_LONG).show();
	                break;
	            }
   }

	public void callWebservice(Intent intent){
		CheckConnection con = new CheckConnection(getApplicationContext(), this);
		
		// When offline, only the connection dialog is shown; no spinner starts and no service is
		// started.
		if(!con.isConnected()){
			con.showDialog();
		}else{
			// The spinner starts before the service and keeps turning until onReceiveResult clears
			// it.
			pb.setImageResource(R.drawable.refresh);
			pb.setAnimation(rotation);
			pb.startAnimation(rotation);
	
			startService(intent);
		}
	}

	// SEARCH BARRA
    public void onSearch(View v){
    	onSearchRequested();
    }

    // MENU BARRA
    public void onClock(View v){
    	// Finishing first removes this screen from the back stack before ListDay opens; onUser
    	// does the same for ListFavourites.
    	finish();
    	Intent i = new Intent(getBaseContext(), ListDay.class);
        startActivity(i);
    }
    
    public void onUser(View v){
    	finish();
    	Intent i = new Intent(getBaseContext(), ListFavourites.class);
        startActivity(i);
    }

	public void onHelp(View v) {
		// Help dialog that closes only through its OK button or the normal dialog dismissal.
		final Dialog miso = new Dialog(this);
		miso.setContentView(R.layout.help_episode);
		miso.setTitle(getString(R.string.help_editUser));
		Button dialog_btn = (Button) miso.findViewById(R.id.buttonOk);

		dialog_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miso.dismiss();
			}
		});
		miso.show();
	}
	
    public void onConfig(View v){
		// Unlike the menu handlers, Settings opens without finishing this screen, so Back returns
		// here.
		Intent recordIntent = new Intent(this, Settings.class);
		startActivity(recordIntent);
	}
}
