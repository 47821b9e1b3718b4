/*
 * Covers sign-in with Facebook from Splash and the link toggle in Settings. The sign-in reaches
 * the main thread from background work, so waitFor() polls the main looper until a service intent
 * is queued. peekNextStartedService only looks at that intent and leaves it in place for
 * runServices() to take.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookTest extends AppTestCase {

	@Test
	public void splashSignsInWithFacebook() throws InterruptedException {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		splash.findViewById(R.id.btnFacebook).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		runServices();

		// Here LOGIN is 2, unlike the 1 the account forms store.
		assertEquals(2, credentials().getInt("LOGIN", 0));
		assertEquals(1, credentials().getInt("FACEBOOK", 0));
		assertEquals("local.facebook.user", credentials().getString("USERNAMEM", ""));
		assertEquals("Local", credentials().getString("FBNAME", ""));
		assertEquals(Main.class.getName(), nextActivity().getComponent().getClassName());

		// The server knows the account by its Facebook id: a second sign-in finds the same user.
		credentials().edit().clear().commit();
		// The credentials are cleared first, so the username can only come back from the server.
		Robolectric.buildActivity(Splash.class).setup().get().findViewById(R.id.btnFacebook).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		runServices();
		assertEquals("local.facebook.user", credentials().getString("USERNAMEM", ""));
	}

	@Test
	public void settingsLinksThenUnlinksFacebook() throws InterruptedException {
		logIn("fay");
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

		click(settings, "linkFacebook");
		runServices();
		assertEquals(1, credentials().getInt("FACEBOOK", 0));
		assertEquals(app().getString(R.string.correctly_linked_to_facebook), lastToast());

		// The second tap unlinks. That result reaches the stored flag off the main thread, so the
		// test polls with default 1 until FACEBOOK reads 0.
		click(settings, "linkFacebook");
		waitFor(() -> credentials().getInt("FACEBOOK", 1) == 0);
		assertEquals(0, credentials().getInt("FACEBOOK", 1));
		assertEquals(app().getString(R.string.link_facebook_account), settings.findPreference("linkFacebook").getTitle());
	}
}
