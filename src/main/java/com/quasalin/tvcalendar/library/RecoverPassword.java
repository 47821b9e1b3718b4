/*
 * Asks the server to issue a new password for a username and email pair. onClick requires both
 * fields, disables the recover button and sends a "RecoverGET" request through callWebservice.
 * That method checks connectivity and spins the refresh image while the Webservice service runs.
 * onReceiveResult shows the newpass message and restarts the app's launch activity on success, or
 * shows the error text on failure, and both paths switch the image back to the help icon. Nothing
 * here reads or writes the stored user credentials.
 */
package com.quasalin.tvcalendar.library;

import android.app.Activity;
import android.content.Intent;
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
import com.quasalin.tvcalendar.library.classes.ErrorClass;

public class RecoverPassword extends Activity implements ResultWebservice.Receiver{
	/**
	 * Created in onCreate on a Handler of the main thread and put into the request intent, so the
	 * service's answer reaches onReceiveResult.
	 */
	public ResultWebservice mReceiver;
	
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
  	private static final int ERROR = 2;
	Animation rotation;
	
    private ImageView refreshImage = null;

    private EditText username;
	private EditText email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
           		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.recoverpass);
        
        mReceiver= new ResultWebservice(new Handler());
        mReceiver.setReceiver(this);
        
        username=(EditText)findViewById(R.id.username);
        email=(EditText)findViewById(R.id.emailRecover);
       
        rotation= AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotation.setRepeatCount(Animation.INFINITE);
        
        refreshImage=(ImageView)findViewById(R.id.imageRefresh);
        

     // check apprater
        AppRater.app_launched(this);
    }
    public boolean onSearchRequested() {
		return false;
	}
	 /**
	  * Username is checked before email, so a tap shows at most one hint toast.
	  */
	 public void onClick(View v) {
		 if (username.getText().toString().equals("")){
			 Toast toast=Toast.makeText(getBaseContext(), getString(R.string.writeusername), Toast.LENGTH_LONG);
			 toast.show();
		 }
		 else{
			 if (email.getText().toString().equals("")){
				 Toast toast=Toast.makeText(getBaseContext(), getString(R.string.writemail), Toast.LENGTH_LONG);
				 toast.show();
			 }
			 else{
				 ((Button)findViewById(R.id.btnRecover)).setEnabled(false);
				 
				 //Call to get a new password 
				 Intent intent = new Intent(Intent.ACTION_SYNC, null, this, Webservice.class); 
				 intent.putExtra("username", username.getText().toString());
				 intent.putExtra("email", email.getText().toString());
				 intent.putExtra("receiver", mReceiver);
				 // Only username and email are sent; unlike the login and registration screens, no
				 // password hash goes with this request.
				 intent.putExtra("command", "RecoverGET");
				    
				 callWebservice(intent);
			 }
		 }
	 }
	 
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		
		String command=resultData.getString("command");
		switch (resultCode){
    	case RUNNING:
    		break;
		case FINISHED:
			if (command.equals("RecoverGET")){
				resultData.getParcelable("result");

				Toast toast=Toast.makeText(getBaseContext(), getString(R.string.newpass), Toast.LENGTH_LONG);
				toast.show();						
				((Button)findViewById(R.id.btnRecover)).setEnabled(true);
				
				// finish() runs before the launch activity starts, so Back from there does not
				// return to this form.
				finish();
			
				// Back to the start screen of the app this runs in, the free app's own Splash there.
				Intent i=getPackageManager().getLaunchIntentForPackage(getPackageName());
				startActivity(i);
    		}
			refreshImage.clearAnimation();
			// clearAnimation only stops the rotation; the icon is reset because callWebservice
			// swapped it for the refresh image.
			refreshImage.setImageResource(R.drawable.help);
			break;
		case  ERROR:
			refreshImage.clearAnimation();
			((Button)findViewById(R.id.btnRecover)).setEnabled(true);
			refreshImage.setImageResource(R.drawable.help);
			
			// Error details arrive as a parcelable under Intent.EXTRA_TEXT rather than under
			// "result".
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
			Toast toast=Toast.makeText(getBaseContext(),error.getText(), Toast.LENGTH_LONG);
			toast.show();
			break;
		}
	}
	
	 public void callWebservice(Intent intent){
			
		CheckConnection checkConnection=new CheckConnection(getApplicationContext(),this);
		if(!checkConnection.isConnected()){
			// When offline the service is never started, so no result will arrive; the button is
			// re-enabled here instead.
			checkConnection.showDialog();
			((Button)findViewById(R.id.btnRecover)).setEnabled(true);
		}
		else{
			// The icon is swapped and the rotation started only on the path that starts the
			// service, so onReceiveResult is there to undo both.
			refreshImage.setImageResource(R.drawable.refresh);
			refreshImage.setAnimation(rotation);
			refreshImage.startAnimation(rotation);
			
			startService(intent);
		}
	}
}
