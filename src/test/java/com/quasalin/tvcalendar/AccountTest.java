/*
 * Drives the account screens (creating a user, logging in, recovering a password) against the
 * local TVAPI server that AppTestCase starts for each test. A test fills a form and taps its
 * button, then runServices() hands each Webservice intent the tap started to the real service and
 * lets the main looper deliver the result. After that the test checks the toast, the stored
 * credentials and the next activity. The helpers refused() and offline() cover the paths where a
 * form stops before sending, by asserting that no service intent was started.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.quasalin.tvcalendar.library.RecoverPassword;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class AccountTest extends AppTestCase {

	/** Taps the button and returns the toast it gave, checking that nothing was sent. */
	private static String refused(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// A null next service shows the tap started no Webservice call, so the toast came from the
		// form's own check rather than from the server.
		assertNull(shadowOf(app()).getNextStartedService());
		return lastToast();
	}

	@Test
	public void newUserChecksEachFieldBeforeSending() {
		// setup() takes the activity through create, start and resume, so its views exist and
		// their click listeners are set.
		NewUser form = Robolectric.buildActivity(NewUser.class).setup().get();

		// Fields are filled one at a time, so each refusal shows the next check in order:
		// username, password, confirmation, matching passwords, then e-mail.
		assertEquals(app().getString(R.string.writeusername), refused(form, R.id.btnCreate));
		type(form, R.id.username, "nia");
		assertEquals(app().getString(R.string.writepassword), refused(form, R.id.btnCreate));
		type(form, R.id.password1, "pw1");
		assertEquals(app().getString(R.string.writeconfirm), refused(form, R.id.btnCreate));
		type(form, R.id.password2, "pw2");
		// Two different passwords are refused before the e-mail is looked at. The confirmation is
		// then typed again to match the first.
		assertEquals(app().getString(R.string.bothpasswords), refused(form, R.id.btnCreate));
		type(form, R.id.password2, "pw1");
		((CheckBox) form.findViewById(R.id.checkTerms)).setChecked(true);
		// Even with every other field valid and the terms box ticked, the empty e-mail is still
		// refused.
		assertEquals(app().getString(R.string.writemail), refused(form, R.id.btnCreate));
	}

	@Test
	public void newUserCreatesTheAccountAndOpensMain() {
		NewUser form = Robolectric.buildActivity(NewUser.class).setup().get();
		type(form, R.id.username, "nia");
		type(form, R.id.password1, "pw1");
		type(form, R.id.password2, "pw1");
		type(form, R.id.email, "nia@mail.example");

		// The click only starts a Webservice intent. runServices() runs it against the server and
		// delivers the result to the form.
		form.findViewById(R.id.btnCreate).performClick();
		runServices();

		assertEquals(app().getString(R.string.user_created), lastToast());
		assertEquals("nia", credentials().getString("USERNAMEM", ""));
		assertEquals("nia@mail.example", credentials().getString("EMAILM", ""));
		// The default "x" tells an absent key from an empty one. The test passes only if PASSWORDM
		// is stored and empty, so the typed password is not kept.
		assertEquals("", credentials().getString("PASSWORDM", "x"));
		Intent main = nextActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// With -1 as the default, a missing "type" extra fails this check instead of passing as 0.
		assertEquals(0, main.getIntExtra("type", -1));
		// The stored token is the server's: the app can use it at once.
		assertEquals(1, call("UserGET", "username", "nia", "password", Utils.md5("pw1")).getInt("code"));
		// call() leaves its reply null when the service answers with code 0, so reaching getInt
		// means a non-zero code came back for the stored user.
		assertEquals(1, call("FollowGET").getInt("code"));
	}

	@Test
	public void loginChecksFieldsThenLogsInWithTheMd5OfThePassword() {
		// The account is put on the server with the digest of "right", so the form's login
		// succeeds only if it sends that same MD5 digest.
		call("UserPUT", "username", "leo", "password", Utils.md5("right"), "email", "leo@mail.example");
		LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();

		assertEquals(app().getString(R.string.writeusername), refused(login, R.id.btnLogin));
		type(login, R.id.username, "leo");
		assertEquals(app().getString(R.string.writepassword), refused(login, R.id.btnLogin));

		type(login, R.id.password1, "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		runServices();
		// The failed login shows the server's own message as the toast.
		assertEquals("Wrong username or password", lastToast());
		// IDM reads as "-1", so no token was stored after the refused password.
		assertEquals("-1", credentials().getString("IDM", "-1"));

		type(login, R.id.password1, "right");
		login.findViewById(R.id.btnLogin).performClick();
		runServices();
		// The account forms store LOGIN as 1, while the sign-in in FacebookTest expects 2.
		assertEquals(1, credentials().getInt("LOGIN", 0));
		assertEquals("leo@mail.example", credentials().getString("EMAILM", ""));
		assertEquals("", credentials().getString("PASSWORDM", "x"));
		assertEquals(Main.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(1, call("FollowGET").getInt("code"));
	}

	/** Taps the button with no connection: the dialog shows, nothing is sent and the buttons stay usable. */
	private static void offline(Activity form, int... buttons) {
		// Only the first button is tapped; every button is then checked to be enabled, since
		// nothing was sent.
		form.findViewById(buttons[0]).performClick();
		// getLatestAlertDialog gives the newest dialog Robolectric recorded, and its message must
		// be the no-connection text.
		assertEquals(app().getString(R.string.dialog_connection_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app()).getNextStartedService());
		for (int button : buttons)
			assertTrue(form.findViewById(button).isEnabled());
	}

	@Test
	public void offlineFormsCanBeSentAgain() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, every form below must stop before sending.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The app's and the library's login screens use the same R.id values, so one set of steps
		// runs on both.
		for (Class<? extends Activity> login : List.of(LoginUser.class, com.quasalin.tvcalendar.library.LoginUser.class)) {
			Activity form = Robolectric.buildActivity(login).setup().get();
			type(form, R.id.username, "off");
			type(form, R.id.password1, "pw");
			offline(form, R.id.btnLogin, R.id.btnRestore);
		}
		for (Class<? extends Activity> create : List.of(NewUser.class, com.quasalin.tvcalendar.library.NewUser.class)) {
			Activity form = Robolectric.buildActivity(create).setup().get();
			type(form, R.id.username, "off");
			type(form, R.id.password1, "pw");
			type(form, R.id.password2, "pw");
			type(form, R.id.email, "off@mail.example");
			offline(form, R.id.btnCreate);
		}
		RecoverPassword recover = Robolectric.buildActivity(RecoverPassword.class).setup().get();
		type(recover, R.id.username, "off");
		type(recover, R.id.emailRecover, "off@mail.example");
		offline(recover, R.id.btnRecover);
	}

	@Test
	public void recoverPasswordThenBackToSplash() {
		call("UserPUT", "username", "rex", "password", Utils.md5("pw"), "email", "rex@mail.example");
		LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
		// Restore opens RecoverPassword. The started intent is then used to build it, as Android
		// would.
		login.findViewById(R.id.btnRestore).performClick();
		Intent next = nextActivity();
		assertEquals(RecoverPassword.class.getName(), next.getComponent().getClassName());
		RecoverPassword recover = Robolectric.buildActivity(RecoverPassword.class, next).setup().get();

		type(recover, R.id.username, "rex");
		type(recover, R.id.emailRecover, "other@mail.example");
		recover.findViewById(R.id.btnRecover).performClick();
		runServices();
		// With a wrong e-mail the server's message is shown and no activity is started, so
		// nextActivity() is null.
		assertEquals("Username and e-mail do not match", lastToast());
		assertNull(nextActivity());

		type(recover, R.id.emailRecover, "rex@mail.example");
		recover.findViewById(R.id.btnRecover).performClick();
		runServices();
		assertEquals(app().getString(R.string.newpass), lastToast());
		// Only the matching pair moves on, back to Splash.
		assertEquals(Splash.class.getName(), nextActivity().getComponent().getClassName());
	}
}
