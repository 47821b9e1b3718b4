package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestCase {

	@Test
	public void withoutStoredUserShowsTheLoginScreen() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertEquals(app().getString(R.string.log_in_facebook), ((Button) splash.findViewById(R.id.btnFacebook)).getText().toString());
		assertEquals(app().getString(R.string.splashBtnNew), text(splash, R.id.btnNew));
		assertEquals(app().getString(R.string.splashBtnOld), text(splash, R.id.btnOld));
		assertNull(nextActivity());
	}

	@Test
	public void resourceIdsAreThoseOfR() {
		assertEquals("com.quasalin.tvcalendar:layout/splash", app().getResources().getResourceName(R.layout.splash));
		assertEquals("Wait please…", app().getString(R.string.wait_please_));
		assertEquals(R.string.wait_please_, app().getResources().getIdentifier("wait_please_", "string", app().getPackageName()));
	}

	@Test
	public void withStoredUserGoesStraightToMain() {
		logIn("sam");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		Intent next = nextActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("type", -1));
		assertEquals(true, splash.isFinishing());
	}
}
