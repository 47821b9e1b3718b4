/*
 * Tests of the Settings screen and the EditUser activity it opens: linking and unlinking miso,
 * clearing the image cache, logging out, editing the account and deleting it. Each test logs in
 * its own user and drives preferences with click. It then checks the last toast, the values
 * credentials returns, and what the server reports through call.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.quasalin.tvcalendar.library.EditUser;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestCase {

	private static Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	private static String misoOnServer() {
		// Fetches user set with the md5 of secret, the password these tests log in with, and reads
		// back the miso name the server stored.
		CUser user = call("UserGET", "username", "set", "password", Utils.md5("secret")).getParcelable("result");
		return user.getUsernameMiso();
	}

	@Test
	public void misoLinksAndUnlinks() {
		logIn("set");
		Settings settings = open();
		((EditTextPreference) settings.findPreference("editName")).setText("misoset");
		((EditTextPreference) settings.findPreference("editPassword")).setText("misopw");
		CheckBoxPreference miso = (CheckBoxPreference) settings.findPreference("checkboxMiso");

		// The name and password are set before the click, so linking uses misoset and misopw.
		click(settings, "checkboxMiso");
		runServices();
		assertTrue(miso.isChecked());
		assertEquals(app().getString(R.string.logged_in_miso), lastToast());
		assertEquals("misoset", credentials().getString("USERNAME", ""));
		assertEquals("misoset", misoOnServer());

		click(settings, "checkboxMiso");
		runServices();
		assertFalse(miso.isChecked());
		assertEquals(app().getString(R.string.miso_logout), lastToast());
		// The default x makes this pass only when USERNAME is stored as an empty string, not when
		// the key is missing.
		assertEquals("", credentials().getString("USERNAME", "x"));
		assertEquals("", misoOnServer());
	}

	@Test
	public void clearsTheImageCache() {
		logIn("cac");
		click(open(), "cache");
		assertEquals(app().getString(R.string.cache_cleanned), lastToast());
	}

	@Test
	public void logOutGoesBackToSplashWithCredentialsCleared() {
		logIn("out");
		Settings settings = open();

		click(settings, "logout");

		assertEquals("-1", credentials().getString("IDM", ""));
		// As with USERNAME above, the default x requires an empty string to be stored.
		assertEquals("", credentials().getString("USERNAMEM", "x"));
		assertTrue(settings.isFinishing());
		assertEquals(Splash.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void editUserChecksFieldsThenRenames() {
		logIn("edi");
		ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
		click(settings.get(), "edit");
		Intent next = nextActivity();
		assertEquals(EditUser.class.getName(), next.getComponent().getClassName());
		EditUser edit = Robolectric.buildActivity(EditUser.class, next).setup().get();
		assertEquals("edi", text(edit, R.id.username));

		// Each click with one bad field must stop at its own toast: empty email first, then empty
		// username, then passwords that differ.
		type(edit, R.id.email, "");
		edit.findViewById(R.id.btnEdit).performClick();
		assertEquals(app().getString(R.string.writemail), lastToast());
		type(edit, R.id.email, "new@mail.example");
		type(edit, R.id.username, "");
		edit.findViewById(R.id.btnEdit).performClick();
		assertEquals(app().getString(R.string.username_can_not_be_empty), lastToast());
		type(edit, R.id.password1, "a");
		type(edit, R.id.password2, "b");
		edit.findViewById(R.id.btnEdit).performClick();
		assertEquals(app().getString(R.string.bothpasswords), lastToast());
		// None of the refused attempts may start a service, so the valid edit below is the first
		// to reach the server.
		assertEquals(null, shadowOf(app()).getNextStartedService());

		type(edit, R.id.username, "edith");
		type(edit, R.id.password1, "");
		type(edit, R.id.password2, "");
		edit.findViewById(R.id.btnEdit).performClick();
		runServices();
		assertEquals(app().getString(R.string.user_edited), lastToast());
		assertTrue(edit.isFinishing());
		assertEquals("edith", credentials().getString("USERNAMEM", ""));
		assertEquals("new@mail.example", credentials().getString("EMAILM", ""));

		// Settings is paused and resumed before the logged preference is expected to show the new
		// name.
		settings.pause().resume();
		assertEquals("edith", settings.get().findPreference("logged").getTitle());
		// The password was left empty, so the old one still logs in under the new name.
		assertEquals(1, call("UserGET", "username", "edith", "password", Utils.md5("secret")).getInt("code"));
	}

	@Test
	public void editUserHelpOpensAndCloses() {
		logIn("hlp");
		click(open(), "edit");
		EditUser edit = Robolectric.buildActivity(EditUser.class, nextActivity()).setup().get();

		edit.findViewById(R.id.imageRefresh).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals(app().getString(R.string.help_editUser), shadowOf(help).getTitle().toString());
		help.findViewById(R.id.buttonOk).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void deleteAccountGoesBackToSplash() {
		logIn("del");
		Settings settings = open();

		click(settings, "delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the work the dialog click queued on the main thread before the services run.
		idle();
		runServices();

		assertEquals(app().getString(R.string.user_deleted), lastToast());
		assertEquals("-1", credentials().getString("IDM", ""));
		assertEquals(Splash.class.getName(), nextActivity().getComponent().getClassName());
		// The old login now returns code 2, where a valid login returns 1 in the edit test.
		assertEquals(2, call("UserGET", "username", "del", "password", Utils.md5("secret")).getInt("code"));
	}
}
