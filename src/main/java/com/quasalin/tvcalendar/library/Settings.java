/*
 * Manages the signed-in account, an optional Miso login and an optional Facebook link, all kept in
 * the private "user-credentials" preferences file. Preference clicks build ACTION_SYNC intents
 * that carry a command name and this activity's ResultWebservice receiver. callWebservice starts
 * the Webservice service only when a connection is available. Replies reach onReceiveResult, which
 * switches on the result code and the echoed command to update stored keys, the checkbox and the
 * progress dialog. Facebook linking goes through Facebook.authorize and then a FacebookPUT call,
 * while unlinking runs in DeleteFacebook; getCredentials reloads the CUser, login and fbSinc
 * fields and must run before they are read.
 */
package com.quasalin.tvcalendar.library;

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
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.json.JSONObject;

public class Settings extends PreferenceActivity implements ResultWebservice.Receiver {
    /**
     * Result codes that onReceiveResult compares with the code given to the receiver; any other
     * code falls through the switch and is ignored.
     */
    private static final int RUNNING = 0;
    private static final int FINISHED = 1;
    private static final int ERROR = 2;
    /**
     * Name of the private preferences file that every read and write of account, Miso and Facebook
     * state in this class goes through.
     */
    private static final String USERKEY = "user-credentials";
    private static final String FBTOKEN = "FBEXPIRES";
    private static final String FBEXPIRES = "FBTOKEN";
    private static final String LOGIN = "LOGIN";
    private static final String FBNAME = "FBNAME";
    private static final String FACEBOOK = "FACEBOOK";
    private static final String ID = "IDM";
    /**
     * The stored key is the right-hand string, so USERNAME and USERNAMEM name two different
     * entries; USERNAMEM is the one read and written as the Miso username.
     */
    private static final String USERNAME = "USERNAMEM";
    private static final String USERNAMEM = "USERNAME";
    private static final String PASSWORD = "PASSWORDM";
    private static final String EMAIL = "EMAILM";
    private static final String POST = "POST";

    /**
     * One progress dialog shared by every webservice call and the unlink task; callers set its
     * title before starting work, and onReceiveResult or DeleteFacebook dismisses it.
     */
    private ProgressDialog pd = null;
    private EditTextPreference name;
    private EditTextPreference password;
    private Context context;
    /**
     * Loaded by getCredentials. A login value of 2 is treated as a Facebook sign-in, and fbSinc is
     * 1 after a FacebookPUT succeeds and 0 after clearFacebook. Both are Integer, so comparing
     * them before getCredentials has run would throw on unboxing null.
     */
    private Integer login;
    private Integer fbSinc;
    /**
     * Taken from the Graph "me" reply in LoginDialogListener and saved as FBNAME only when the
     * FacebookPUT result arrives.
     */
    private String firstName;
    private CUser us = new CUser();
    private CheckBoxPreference checkboxMiso;
    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    public ResultWebservice mReceiver;

    private ImageLoader il;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow()
            .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addPreferencesFromResource(R.layout.settings);

        il = new ImageLoader(this);
        // The Handler is created in onCreate, so it uses the UI thread's looper; setReceiver must
        // follow so that results reach onReceiveResult.
        mReceiver = new ResultWebservice(new Handler());
        mReceiver.setReceiver(this);

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.wait_please_));
        context = this;
        password = (EditTextPreference) findPreference("editPassword");
        name = (EditTextPreference) findPreference("editName");

        // Must come before every read of us, login and fbSinc below, which would otherwise still
        // hold defaults or null.
        getCredentials();
        name.setText(us.getUsernameMiso());

        checkboxMiso = (CheckBoxPreference) findPreference("checkboxMiso");
        // A non-empty stored Miso username counts as logged in to Miso; with an empty one the box
        // is left in whatever state it already has.
        if (!us.getUsernameMiso().equals(""))
            checkboxMiso.setChecked(true);

        checkboxMiso.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // CheckBoxPreference toggles before this listener runs, so checked here means the
                // user has just ticked the box and wants to log in.
                if (checkboxMiso.isChecked()) {
                    pd.setTitle(getString(R.string.login_in_miso));
                    login();

                } else {
                    pd.setTitle(getString(R.string.logout_from_miso));

                    // stays checked until the logout is confirmed by the webservice
                    checkboxMiso.setChecked(true);

                    // The MisoDELETE reply in onReceiveResult clears the stored Miso username and
                    // both edit fields.
                    Intent intent = new Intent(Intent.ACTION_SYNC, null,
                            getApplicationContext(), Webservice.class);
                    intent.putExtra("receiver", mReceiver);
                    intent.putExtra("command", "MisoDELETE");
                    callWebservice(intent);
                }
                return true;
            }
        });
        // Only the ImageLoader cache is cleared; no stored credentials change.
        Preference cachePref = findPreference("cache");
        cachePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                il.clearCache();
                Toast.makeText(getBaseContext(), getString(R.string.cache_cleanned), Toast.LENGTH_LONG).show();
                return true;
            }
        });

        Preference logoutPref = findPreference("logout");
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(getBaseContext(), getString(R.string.logout_succesfully), Toast.LENGTH_LONG).show();
                // Resets only the account keys; the Miso and Facebook entries stay in storage.
                // finish() runs before Splash starts, so this screen does not stay on the back
                // stack.
                clearCredentials();
                finish();
                Intent i = new Intent(getBaseContext(), Splash.class);
                startActivity(i);
                return true;
            }
        });

        Preference editPref = findPreference("edit");
        editPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getBaseContext(), EditUser.class);
                startActivity(i);
                return true;
            }
        });

        Preference deletePref = findPreference("delete");
        deletePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Deletion runs only from the positive button; the negative button has no listener
                // and just closes the dialog. The UserDELETE reply clears credentials and returns
                // to Splash.
                new AlertDialog.Builder(context)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.removeuser))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        final Intent intent = new Intent(
                                                Intent.ACTION_SYNC, null,
                                                getApplicationContext(),
                                                Webservice.class);
                                        pd.setTitle(getString(R.string.delete_in_miso));
                                        intent.putExtra("receiver", mReceiver);
                                        intent.putExtra("command", "UserDELETE");
                                        callWebservice(intent);
                                    }
                                }).setNegativeButton(getString(R.string.cancel),
                                null).show();

                return true;
            }
        });

        Preference loggedPref = findPreference("logged");

        loggedPref.setTitle(us.getUsername());

        Preference facebookPref = findPreference("linkFacebook");

        // Example: fbSinc 0 gives the link title and 1 gives the unlink title; login 2 then
        // overrides either, because Facebook is the sign-in method.
        if (fbSinc == 0)
            facebookPref.setTitle(getString(R.string.link_facebook_account));
        else
            facebookPref.setTitle(getString(R.string.unlink_your_facebook_account));

        if (login == 2)
            facebookPref.setTitle(getString(R.string.logged_in_using_facebook_));
        facebookPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @SuppressWarnings("deprecation")
            public boolean onPreferenceClick(Preference preference) {
                // Three cases: a Facebook sign-in cannot be unlinked here, an unlinked account
                // starts authorization, and a linked one logs out through DeleteFacebook.
                if (login == 2) {
                    Toast.makeText(getBaseContext(), getString(R.string.logged_facebook),
                            Toast.LENGTH_LONG).show();
                } else if (fbSinc == 0) {
                    // The outcome reaches LoginDialogListener through onActivityResult and
                    // authorizeCallback; the title changes before that result is known.
                    facebook.authorize(Settings.this, new String[] { "publish_stream"},
                            new LoginDialogListener());
                    preference.setTitle(getString(R.string.unlink_facebook_account));
                } else {
                    pd.setTitle(getString(R.string.unlinking_your_facebook_account));
                    try {
                        new DeleteFacebook().execute();
                        preference.setTitle(getString(R.string.link_facebook_account));
                    } catch (Exception e) {
                        preference.setTitle(R.string.unlink_your_facebook_account);
                        Toast.makeText(getBaseContext(), getString(R.string.error_while_login_out),
                                Toast.LENGTH_LONG).show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // Storage is read again so the logged-in title shows changes made in EditUser once the
        // user comes back.
        super.onResume();
        getCredentials();
        Preference loggedPref = findPreference("logged");

        loggedPref.setTitle(us.getUsername());
    }

    /**
     * Clear facebook variables stored on preferences
     * 
     * @return boolean for validation
     */
    public boolean clearFacebook() {
        // Resets the token, expiry, link flag and name under USERKEY. The in-memory fbSinc stays
        // at its old value until getCredentials runs, which DeleteFacebook calls next.
        SharedPreferences settings = getApplicationContext()
                .getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FBTOKEN, null);
        editor.putLong(FBEXPIRES, 0);
        editor.putInt(FACEBOOK, 0);
        editor.putString(FBNAME, "");
        Toast.makeText(getBaseContext(), getString(R.string.your_account_has_been_unlinked_from_facebook), Toast.LENGTH_LONG).show();

        return editor.commit();
    }


    /**
     * Receives the outcome of facebook.authorize; an error or a cancel shows a toast and closes
     * the settings screen.
     */
    class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SharedPreferences settings = getApplicationContext()
                    .getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Token and expiry are put first and committed at the end, whether or not the profile
            // request and the FacebookPUT call below succeed.
            String fbaccess = facebook.getAccessToken();
            editor.putString(FBTOKEN, fbaccess);

            long fbtoken = facebook.getAccessExpires();
            editor.putLong(FBEXPIRES, fbtoken);
            try {
                // Fetches the Graph "me" object. Its id is sent to the webservice to link the
                // account, and first_name is kept until the reply arrives.
                String response = facebook.request("me");

                JSONObject json = Utils.parseJson(response);
                final String facebookId = json.getString("id");
                firstName = json.getString("first_name");
                Intent intent = new Intent(Intent.ACTION_SYNC, null,
                        getApplicationContext(), Webservice.class);
                pd.setTitle(getString(R.string.linking_your_user));
                intent.putExtra("facebookId", facebookId);
                intent.putExtra("receiver", mReceiver);
                intent.putExtra("command", "FacebookPUT");
                callWebservice(intent);
            } catch (FacebookError e) {
                Toast.makeText(Settings.this, e.toString(), Toast.LENGTH_SHORT)
                    .show();
            } catch (Exception e) {
                Toast.makeText(Settings.this, e.toString(), Toast.LENGTH_SHORT)
                    .show();
            }
            editor.commit();
        }

        public void onFacebookError(FacebookError error) {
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
     * Logs out of Facebook off the UI thread; onPostExecute then clears the stored link and
     * reloads the fields so that fbSinc returns to 0.
     */
    public class DeleteFacebook extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The dialog may already be up from another call, so it is shown only when hidden.
            if (!pd.isShowing())
                pd.show();
        }

        @Override
        protected Boolean doInBackground(final String... msg) {
            Boolean b;
            try {
                // Any exception becomes false so that onPostExecute can report it on the UI
                // thread.
                facebook.logout(context);
                b = true;
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (result) {
                clearFacebook();
                getCredentials();
            } else {
                // the error toast must be shown on the UI thread
                Toast.makeText(getBaseContext(), R.string.error_while_login_out, Toast.LENGTH_LONG).show();
            }
            pd.dismiss();
        }
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message,
            Toast.LENGTH_SHORT).show();
    }

    // AUXILIAR FUNCTIONS

    private boolean login() {
        // Reads the editName and editPassword values that the EditTextPreferences persist in the
        // default preferences, not in USERKEY, and sends them as a MisoGET command.
        SharedPreferences pr = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        String username = pr.getString("editName", "");
        String password2 = pr.getString("editPassword", "");

        final Intent intent = new Intent(Intent.ACTION_SYNC, null,
                getApplicationContext(), Webservice.class);
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("username", username);
        intent.putExtra("password", password2);
        intent.putExtra("command", "MisoGET");
        callWebservice(intent);
        // checked again once the webservice confirms the login
        checkboxMiso.setChecked(false);
        return true;
    }

    public boolean clearCredentials() {
        // ID goes back to "-1", the same default getCredentials uses for a missing key, and LOGIN
        // goes back to 0; Miso and Facebook entries are left in place.
        SharedPreferences settings = getApplicationContext()
                .getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(ID, "-1");
        editor.putString(USERNAME, "");
        editor.putString(PASSWORD, "");
        editor.putString(EMAIL, "");
        editor.putInt(LOGIN, 0);

        return editor.commit();
    }

    public boolean clearCredentialsMiso() {
        // Clears the Miso username both in storage and in the in-memory CUser, so the screen and
        // later reads agree without calling getCredentials.
        SharedPreferences settings = getApplicationContext()
                .getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(USERNAMEM, "");
        us.setUsernameMiso("");
        return editor.commit();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Completes the flow started by facebook.authorize; without this call LoginDialogListener
        // gets no result for an authorization returned through the activity.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    public void callWebservice(Intent intent) {
        // When offline, CheckConnection shows its dialog, no service starts and the progress
        // dialog is never shown, so no result arrives for this intent.
        final CheckConnection co = new CheckConnection(getApplicationContext(),
                this);
        if (!co.isConnected()) {
            co.showDialog();
        } else {
            pd.show();
            startService(intent);
        }

    }
    
    public void getCredentials(){
        SharedPreferences settings = getApplicationContext()
                .getSharedPreferences(USERKEY,
                        Context.MODE_PRIVATE);
        // A missing key falls back to "-1" for the token, an empty string for text, and 0 for
        // login and the Facebook flag.
        us.setToken(settings.getString(ID, "-1"));
        us.setEmail(settings.getString(EMAIL, ""));
        us.setUsername(settings.getString(USERNAME, ""));
        us.setPassword(settings.getString(PASSWORD, ""));
        us.setUsernameMiso(settings.getString(USERNAMEM, ""));
        login = settings.getInt(LOGIN, 0);
        fbSinc = settings.getInt(FACEBOOK, 0);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The service sends the command name back, so the FINISHED branch can tell which request
        // completed.
        String command = resultData.getString("command");
        switch (resultCode) {
            case RUNNING:

                if (!pd.isShowing())
                    pd.show();
                break;

            case FINISHED:
                // On MisoGET success the saved Miso username is the text in the name field rather
                // than anything from the reply, and POST is set true along with it.
                if (command.equals("MisoGET")) {
                    resultData.getString("result");
                    checkboxMiso.setChecked(true);
                    us.setUsernameMiso(name.getText().toString());
                    SharedPreferences settings = getApplicationContext()
                            .getSharedPreferences(USERKEY,
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(USERNAMEM, us.getUsernameMiso());
                    editor.putBoolean(POST, true);
                    editor.commit();
                    pd.dismiss();
                    Toast.makeText(getBaseContext(), getString(R.string.logged_in_miso),
                            Toast.LENGTH_LONG).show();
                } else if (command.equals("UserDELETE")) {
                    resultData.getString("result");
                    pd.dismiss();
                    // Clears the account keys and then leaves for Splash, as the logout preference
                    // does.
                    clearCredentials();
                    Toast.makeText(getBaseContext(), getString(R.string.user_deleted), Toast.LENGTH_LONG)
                            .show();
                    finish();
                    final Intent i = new Intent(getBaseContext(), Splash.class);
                    startActivity(i);
                } else if (command.equals("FacebookPUT")) {
                    // Marks the account as linked and stores the first name captured in
                    // LoginDialogListener, then reloads so that fbSinc becomes 1 and the next
                    // click unlinks.
                    resultData.getString("result");

                    SharedPreferences settings = getApplicationContext()
                            .getSharedPreferences(USERKEY,
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt(FACEBOOK, 1);
                    editor.putString(FBNAME, firstName);
                    editor.commit();
                    getCredentials();
                    pd.dismiss();
                    Toast.makeText(getBaseContext(), getString(R.string.correctly_linked_to_facebook),
                            Toast.LENGTH_LONG).show();
                } else if (command.equals("MisoDELETE")) {
                    resultData.getString("result");
                    pd.dismiss();
                    // Undoes the Miso login: the stored and in-memory username, the checkbox and
                    // both edit fields are cleared.
                    clearCredentialsMiso();
                    checkboxMiso.setChecked(false);
                    name.setText("");
                    password.setText("");
                    Toast.makeText(getBaseContext(), getString(R.string.miso_logout),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case ERROR:
                pd.dismiss();
                // Error details arrive as an ErrorClass parcelable under EXTRA_TEXT, and its text
                // is shown to the user.
                ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
                Toast.makeText(getBaseContext(), error.getText(),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

}
