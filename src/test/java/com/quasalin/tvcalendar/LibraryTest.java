/*
 * Each test drives a library screen with clicks and runServices(), then checks both the screen
 * and, through call(), what the server holds. search() starts Main, lets its first calls finish,
 * and then hands it a search intent as a new intent; this is how the tests reach a list of shows.
 * Following and unfollowing are checked against followed(), the server's count for the stored
 * user.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.quasalin.tvcalendar.library.ListShows;
import com.quasalin.tvcalendar.library.LoginUser;
import com.quasalin.tvcalendar.library.Main;
import com.quasalin.tvcalendar.library.Show;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

import tvapi.TvApiServer;

/** The library's own screens, as an app built on the library runs them. */
public class LibraryTest extends AppTestCase {

	@Test
	public void loginOpensTheLibraryMain() {
		// The login sends only the name and the MD5 of the password, so an empty e-mail is enough
		// for this account.
		call("UserPUT", "username", "lia", "password", Utils.md5("pw"), "email", "");
		LoginUser login = Robolectric.buildActivity(LoginUser.class).setup().get();
		type(login, R.id.username, "lia");
		type(login, R.id.password1, "pw");

		login.findViewById(R.id.btnLogin).performClick();
		runServices();

		assertEquals(Main.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(1, credentials().getInt("LOGIN", 0));
		// As with the app's own login, PASSWORDM is stored empty rather than left absent.
		assertEquals("", credentials().getString("PASSWORDM", "x"));
	}

	@Test
	public void showFollowsWithoutTheFreeLimit() {
		logIn("lif");
		// Following FREE_MAX shows first means one more follow goes past the free limit.
		for (int id = 1; id <= TvApiServer.FREE_MAX; id++)
			call("FollowPOST", "idShow", String.valueOf(id), "follow", "1", "free", "1");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		runServices();
		// newIntent hands the search to the Main that is already running, which then shows
		// ListShows.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "detective"));
		Main main = controller.get();
		assertEquals(ListShows.class, MainTest.shown(main).getClass());
		runServices();

		ListView list = (ListView) main.findViewById(R.id.list_fav);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnViewShow).performClick();
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		main.findViewById(R.id.btnSubscribe).performClick();
		runServices();

		assertEquals(app().getString(R.string.unfollow), text(main, R.id.btnSubscribe));
		// One past FREE_MAX proves the library's Show let the extra follow through.
		assertEquals(TvApiServer.FREE_MAX + 1, followed());
	}

	private static Main search(String query) {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		runServices();
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		runServices();
		return controller.get();
	}

	@Test
	public void aFollowToggledAfterOpeningStaysOnComingBack() {
		logIn("lit");
		Main main = search("harbour");
		// The row's register button follows the show and opens it, so the server counts 1.
		ShowsTest.row(main, R.id.list_fav, 0).findViewById(R.id.btnRegisterShow).performClick();
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals(1, followed());

		// The show is unfollowed, then the screen moves to more info and back. Coming back loads
		// the show again, and it must still read "follow", matching the server's 0.
		main.findViewById(R.id.btnSubscribe).performClick();
		runServices();
		main.findViewById(R.id.btnMoreInfo).performClick();
		idle();
		main.getSupportFragmentManager().popBackStackImmediate();
		runServices();

		assertEquals(app().getString(R.string.follow), text(main, R.id.btnSubscribe));
		assertEquals(0, followed());
	}

	@Test
	public void aShowWithNoActorsYetOpens() throws IOException {
		// The catalogue is swapped before logging in, so the search finds only Blank Slate, whose
		// actor and genre fields are empty.
		serveAShowWithNoCastYet();
		logIn("lin");
		Main main = search("blank");
		ShowsTest.row(main, R.id.list_fav, 0).findViewById(R.id.btnViewShow).performClick();
		runServices();
		assertEquals("Blank Slate", text(main, R.id.nameShow));
	}

	@Test
	public void datePickerOpenOverARotationStillPicksTheDay() {
		logIn("lir");
		call("FollowPOST", "idShow", "1", "follow", "1");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		runServices();
		controller.get().findViewById(R.id.action_calendar).performClick();
		idle();

		// Recreating with the picker open is what a rotation does. The restored picker must still
		// change the day, and seven days ahead lists one episode of show 1.
		controller.recreate();
		runServices();
		ListsTest.choose(controller.get(), LocalDate.now().plusDays(7));

		assertEquals(List.of("S02E03 Open Water"), MainTest.rows((ListView) controller.get().findViewById(R.id.list), "title"));
	}

	@Test
	public void myShowsUnfollows() {
		logIn("lim");
		call("FollowPOST", "idShow", "2", "follow", "1");
		call("FollowPOST", "idShow", "5", "follow", "1");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		runServices();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		// The drawer's item at position 2 opens the list of followed shows, here shows 2 and 5.
		runServices();
		ListView list = (ListView) main.findViewById(R.id.list_fav);

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnRegisterShow).performClick();
		runServices();

		// Unfollowing the first row leaves only Maple Street, both in the list and on the server.
		assertEquals(List.of("Maple Street"), MainTest.rows(list, "titleShow"));
		assertEquals(1, followed());

		// Clicking the remaining row opens its Show fragment.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("Maple Street", text(main, R.id.nameShow));
	}
}
