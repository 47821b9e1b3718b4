package com.quasalin.tvcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import tvapi.TvApiServer;

/**
 * Runs each test against a fresh TVAPI replacement, reached through the JVM's proxy setting as the
 * app's own URLs stay as written.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected TvApiServer server;

	@Before
	public void startServer() throws IOException {
		server = new TvApiServer(0, new File("stubs/tvapi"));
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Serves, in place of the stand-in's own catalogue, one show, "Blank Slate", with no actors or genre yet. */
	protected void serveAShowWithNoCastYet() throws IOException {
		File dir = Files.createTempDirectory("tvapi").toFile();
		String catalogue = "show\t7\tBlank Slate\tNet One\t30\tMonday\t20:00\tContinuing\t\t\tblank.png\tNo cast yet.\n";
		Files.write(new File(dir, "catalogue.tsv").toPath(), catalogue.getBytes(StandardCharsets.UTF_8));
		server.stop();
		server = new TvApiServer(0, dir);
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs every Webservice intent started so far, and those its results start, as Android would:
	 * the service handles the intent, then the main looper delivers the result.
	 */
	protected static void runServices() {
		idle();
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Robolectric.buildIntentService(Webservice.class, intent).create().handleIntent();
			idle();
		}
	}

	/** Sends one command through the real Webservice and returns its result; the code is under "code". */
	protected static Bundle call(String command, Object... extras) {
		final Bundle[] reply = new Bundle[1];
		ResultWebservice receiver = new ResultWebservice(new Handler(Looper.getMainLooper()));
		receiver.setReceiver(new ResultWebservice.Receiver() {
			public void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode != 0) {
					reply[0] = resultData;
					resultData.putInt("code", resultCode);
				}
			}
		});
		Intent intent = new Intent(Intent.ACTION_SYNC, null, app(), Webservice.class);
		intent.putExtra("receiver", receiver);
		intent.putExtra("command", command);
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Boolean)
				intent.putExtra((String) extras[i], (boolean) (Boolean) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		Robolectric.buildIntentService(Webservice.class, intent).create().handleIntent();
		idle();
		return reply[0];
	}

	/** Creates an account on the server and stores it as the app's logged-in user. */
	protected static CUser logIn(String username) {
		call("UserPUT", "username", username, "password", Utils.md5("secret"), "email", username + "@mail.example");
		CUser user = call("UserGET", "username", username, "password", Utils.md5("secret")).getParcelable("result");
		credentials().edit()
				.putString("IDM", user.getToken()).putString("USERNAMEM", user.getUsername())
				.putString("PASSWORDM", "secret").putString("EMAILM", user.getEmail()).putInt("LOGIN", 1).commit();
		return user;
	}

	/** The app's stored login, as Splash, LoginUser and Settings keep it. */
	protected static SharedPreferences credentials() {
		return app().getSharedPreferences("user-credentials", Context.MODE_PRIVATE);
	}

	/** The number of shows the stored user follows, as the server counts them. */
	protected static int followed() {
		return ((CList_Shows) call("FollowGET").getParcelable("result")).size();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(PreferenceActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		preference.performClick(settings.getPreferenceScreen());
		idle();
	}

	/** Waits for background work to hand its result to the main thread, and runs it there. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int tries = 0; !done.getAsBoolean() && tries < 500; tries++) {
			Thread.sleep(10);
			idle();
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}
}
