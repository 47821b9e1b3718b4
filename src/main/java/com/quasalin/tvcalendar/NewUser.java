/*
 * Registers a new account and then logs it in, using the same Webservice service and preference
 * file as the login screen. onClick validates the form, hashes the password into the field pass
 * and sends a "UserPUT" request through callWebservice. When onReceiveResult sees that request
 * finish, it sends "UserGET" with the current username and the same pass. The reply to that second
 * call is written to the "user-credentials" preferences before Main opens. pass must therefore
 * stay unchanged from onClick until the second reply arrives. The create button stays disabled
 * from onClick until success, an error or a failed connection check.
 */
package com.quasalin.tvcalendar;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class NewUser extends Activity implements ResultWebservice.Receiver{

	/**
	 * Same file and key strings as LoginUser, so an account created here fills in the login screen
	 * later.
	 */
	private final static String USERKEY = "user-credentials";
	private final static String ID = "IDM";
	private final static String EMAIL = "EMAILM";
	private final static String USERNAME = "USERNAMEM";
	private final static String PASSWORD = "PASSWORDM";
	private ImageView refreshImage = null;
	Animation rotation = null;
	private EditText email;
	private EditText username;
	private EditText password1;
	private EditText password2;
	private CheckBox checkTerms;
	private CUser user = new CUser();
	public ResultWebservice mReceiver;
	private String pass;
    private static final int RUNNING = 0;
    private static final int FINISHED = 1;
    private static final int ERROR = 2;
    /**
     * Kept for the checkbox listener, because inside the anonymous listener "this" refers to the
     * listener, not the activity.
     */
    private Context context;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        	      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.newuser);
        mReceiver = new ResultWebservice(new Handler());
        mReceiver.setReceiver(this);
        context = this;
        checkTerms = (CheckBox) findViewById(R.id.checkTerms);
    	username = (EditText) findViewById(R.id.username);
    	password1 = (EditText) findViewById(R.id.password1);
    	password2 = (EditText) findViewById(R.id.password2);
    	email = (EditText) findViewById(R.id.email);
    	getCredentials();
		rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotation.setRepeatCount(-1);
		refreshImage = (ImageView) findViewById(R.id.imageRefresh);
		// Warn about the licence terms when the box gets unchecked
		checkTerms.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
		     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		         // Only unchecking shows the dialog. Its OK button has no listener, so it just
		         // closes the dialog and the box stays unchecked.
		         if (isChecked == false){
		        	 AlertDialog dialog = new AlertDialog.Builder(context)
		        	 .setTitle(getString(R.string.warning))
		        	 .setMessage(getString(R.string.license))
		        	 .setIcon(android.R.drawable.ic_dialog_alert)
		        	 .setPositiveButton(getString(R.string.ok), null)
		       		 .show();
		         }
		     }
		 });
		
		AppRater.app_launched(this);
        
    }
    
    public void getCredentials(){
    	SharedPreferences settings = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
        // The stored ID is parsed as an int, falling back to "-1" when nothing has been stored
        // yet.
        user.setId(Integer.parseInt(settings.getString (ID,"-1")));
        user.setEmail(settings.getString(EMAIL,""));
        user.setUsername(settings.getString (USERNAME,""));
        user.setPassword(settings.getString (PASSWORD,""));
        username.setText(user.getUsername());
        password1.setText(user.getPassword());
        // Both password fields get the same stored value, so the match check in onClick passes for
        // restored values.
        password2.setText(user.getPassword());
        email.setText(user.getEmail());
    }
    
    /**
     * Checks run in this order: username, password, confirmation, then whether the two passwords
     * are equal. The first failing check shows its prompt and stops.
     */
    public void onClick(View v) {
    	
    	if (username.getText().toString().equals("")) Toast.makeText(getBaseContext(), getString(R.string.writeusername), Toast.LENGTH_LONG).show();
    	else if (password1.getText().toString().equals("")) Toast.makeText(getBaseContext(), getString(R.string.writepassword), Toast.LENGTH_LONG).show();
    	else if (password2.getText().toString().equals("")) Toast.makeText(getBaseContext(), getString(R.string.writeconfirm), Toast.LENGTH_LONG).show();  
        else if (!password1.getText().toString().equals(password2.getText().toString())) Toast.makeText(getBaseContext(), getString(R.string.bothpasswords), Toast.LENGTH_LONG).show();
        else if (!email.getText().toString().equals("") || !checkTerms.isChecked()) {
    		((Button) findViewById(R.id.btnCreate)).setEnabled(false);
    		
    		// Stored in a field because the follow-up UserGET in onReceiveResult sends the same
    		// hash.
    		pass = Utils.md5(password1.getText().toString());
	     	// Call webservice
	    	Intent intent = new Intent(Intent.ACTION_SYNC, null, this, Webservice.class);
	    	intent.putExtra("username", username.getText().toString());
	    	if (checkTerms.isChecked()) intent.putExtra("email", email.getText().toString());
	    	else intent.putExtra("email", "");
	    	intent.putExtra("password", pass);  // Passw as MD5
	    	intent.putExtra("receiver", mReceiver);
	    	intent.putExtra("command", "UserPUT");
    		callWebservice(intent);
        } else Toast.makeText(getBaseContext(), getString(R.string.writemail), Toast.LENGTH_LONG).show();
    }
    
    @Override 
    public void onReceiveResult(int resultCode, Bundle resultData) {
    	
    	String command = resultData.getString("command");
        switch (resultCode) {
		 case RUNNING: 
		      break;
		 case FINISHED:
			 if (command.equals("UserPUT")){
			     String s = resultData.getString("result");
	         	
		     	 // User created, now log in to fetch its data
		     	 Intent intent = new Intent(Intent.ACTION_SYNC, null, this, Webservice.class);
		     	 // The username is read from the field again at this point, not from the value
		     	 // sent with UserPUT.
		     	 intent.putExtra("username", username.getText().toString());
		     	 intent.putExtra("password", pass);  // Passw as MD5
		     	 intent.putExtra("receiver", mReceiver);
		     	 intent.putExtra("command", "UserGET");
		     	 callWebservice(intent);
			 }
			 else if (command.equals("UserGET")){
			     CUser loggedUser = resultData.getParcelable("result");
			     
			     SharedPreferences settings = getApplicationContext().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
			     SharedPreferences.Editor editor = settings.edit();
	             // Unlike the login screen, no LOGIN flag and no second username are written here.
	             editor.putString(PASSWORD,"");  // The password itself is not kept
	             editor.putString(USERNAME,username.getText().toString());
	             editor.putString(EMAIL,loggedUser.getEmail());
	             editor.putString(ID,loggedUser.getToken());
	             editor.commit();
	             Toast.makeText(getBaseContext(), getString(R.string.user_created), Toast.LENGTH_LONG).show();
	             ((Button) findViewById(R.id.btnCreate)).setEnabled(true);
	             // Finishing first keeps the registration screen out of the back stack once Main
	             // opens with type 0.
	             finish();
	             Intent i = new Intent(getBaseContext(), Main.class);
                 i.putExtra("type", 0);
	     		 startActivity(i);
			 }
	         refreshImage.clearAnimation();
			 break;
		 case ERROR:	
	         refreshImage.clearAnimation();
	         ((Button) findViewById(R.id.btnCreate)).setEnabled(true);
			 // The error arrives as a parcel under EXTRA_TEXT. The case falls through to default,
			 // which only breaks.
			 ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
	     	 Toast.makeText(getBaseContext(), error.getText(), Toast.LENGTH_LONG).show();
		 default:
	     	break;
	    }
	    
    }
	@Override 
	public boolean onSearchRequested() {
	  // Returning false makes the search key do nothing here.
	  return false;
	}		
	
	public void callWebservice(Intent intent){
		
		CheckConnection check = new CheckConnection(getApplicationContext(),this);
		// This check also guards the follow-up UserGET. If the connection drops between the two
		// calls, the account already exists but nothing is stored, and the button is re-enabled.
		if (!check.isConnected()){
			check.showDialog();
			((Button) findViewById(R.id.btnCreate)).setEnabled(true);
		} else {
			refreshImage.setImageResource(R.drawable.refresh);
	    	refreshImage.setAnimation(rotation);
			refreshImage.startAnimation(rotation);
			startService(intent);
		}			
	}
};
