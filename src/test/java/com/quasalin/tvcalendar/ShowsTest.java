/*
 * Tests of the show screens: my shows, search results, following and rating on the Show screen,
 * seasons and episodes, the extra info screen, and the follow limit for free accounts. search
 * starts Main and delivers a search intent. openShow clicks the first result's info button and
 * checks that Show replaced the list. row builds a list row so its buttons can be clicked. Every
 * step that asks the server is followed by runServices before anything is asserted.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.quasalin.tvcalendar.library.Episode;
import com.quasalin.tvcalendar.library.ShowInfo;
import com.quasalin.tvcalendar.utils.ProVersionDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import tvapi.TvApiServer;

public class ShowsTest extends AppTestCase {

	static View row(com.quasalin.tvcalendar.library.Main main, int listId, int position) {
		ListView list = (ListView) main.findViewById(listId);
		// getView with no view to reuse returns a fresh row that is not attached to the list, and
		// performClick on its buttons still runs their listeners.
		return list.getAdapter().getView(position, null, list);
	}

	private static ActivityController<Main> search(String query) {
		ActivityController<Main> controller = MainTest.startMain();
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		runServices();
		return controller;
	}

	/** Opens a show from the search results' info button. */
	private static Main openShow(ActivityController<Main> searched) {
		Main main = searched.get();
		row(main, R.id.list_fav, 0).findViewById(R.id.btnViewShow).performClick();
		// Show is already in place right after the click, and its data comes only with
		// runServices.
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		return main;
	}

	private static Main openShow(String query) {
		return openShow(search(query));
	}

	@Test
	public void myShowsListsOpensInfoAndUnfollows() {
		logIn("mys");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		call("FollowPOST", "idShow", "4", "follow", "1", "free", "1");
		Main main = MainTest.startMain().get();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		// Drawer position 2 is the my shows list, and runServices loads the followed shows.
		runServices();
		ListView list = (ListView) main.findViewById(R.id.list_fav);
		assertEquals(List.of("Harbour Lights", "The Long Orbit"), MainTest.rows(list, "titleShow"));

		Button unfollow = (Button) row(main, R.id.list_fav, 0).findViewById(R.id.btnRegisterShow);
		// A followed show's button reads unfollow, and clicking it removes the row once the reply
		// is in.
		assertEquals(app().getString(R.string.unfollow), unfollow.getText().toString());
		unfollow.performClick();
		runServices();
		assertEquals(List.of("The Long Orbit"), MainTest.rows(list, "titleShow"));
		assertEquals(1, followed());

		// After Harbour Lights is unfollowed, row 0 is The Long Orbit.
		row(main, R.id.list_fav, 0).findViewById(R.id.btnViewShow).performClick();
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("The Long Orbit", text(main, R.id.nameShow));

		// Going back rebuilds the list, which runServices refills, and a click on the row itself
		// then opens the same show the info button did.
		main.getSupportFragmentManager().popBackStackImmediate();
		runServices();
		((ListView) main.findViewById(R.id.list_fav)).performItemClick(row(main, R.id.list_fav, 0), 0, 0);
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("The Long Orbit", text(main, R.id.nameShow));
	}

	@Test
	public void aFollowToggledAfterOpeningStaysOnComingBack() {
		logIn("tog");
		Main main = search("harbour").get();
		// In search results the follow button opens Show, which does the follow, so one show is
		// followed after the services run.
		row(main, R.id.list_fav, 0).findViewById(R.id.btnRegisterShow).performClick();
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals(1, followed());

		// Unfollows, opens season 1 and comes back, after which the button and the server must
		// both still say not followed.
		main.findViewById(R.id.btnSubscribe).performClick();
		runServices();
		((ListView) main.findViewById(R.id.list_shows)).performItemClick(null, 0, 0);
		runServices();
		main.getSupportFragmentManager().popBackStackImmediate();
		runServices();

		assertEquals(app().getString(R.string.follow), text(main, R.id.btnSubscribe));
		assertEquals(0, followed());
	}

	@Test
	public void aShowThatCannotBeFetchedShowsTheError() {
		logIn("err");
		Main main = search("harbour").get();
		// With the server stopped the show request fails, and the error toast is what remains to
		// check.
		server.stop();
		row(main, R.id.list_fav, 0).findViewById(R.id.btnViewShow).performClick();
		runServices();
		assertEquals(app().getString(R.string.error_when_connecting_try_again_), lastToast());
	}

	@Test
	public void aShowWithNoActorsOrGenreYetOpensWithItsInfo() throws IOException {
		serveAShowWithNoCastYet();
		logIn("nca");
		Main main = openShow("blank");
		assertEquals("Blank Slate", text(main, R.id.nameShow));

		main.findViewById(R.id.btnMoreInfo).performClick();
		assertEquals(ShowInfo.class, MainTest.shown(main).getClass());
		assertEquals("", text(main, R.id.actorsShowInfo));
		assertEquals("", text(main, R.id.genreShow));
	}

	@Test
	public void searchResultsFollowAndUnfollowThroughShow() {
		logIn("sfu");
		call("FollowPOST", "idShow", "4", "follow", "1", "free", "1");
		Main main = search("the").get();
		assertEquals(app().getString(R.string.follow), ((Button) row(main, R.id.list_fav, 0).findViewById(R.id.btnRegisterShow)).getText());

		row(main, R.id.list_fav, 0).findViewById(R.id.btnRegisterShow).performClick();
		// The button passes subscribe 1 for a show not yet followed. For The Long Orbit, already
		// followed at row 1, it passes 0 below, and Show unfollows it.
		assertEquals("1", MainTest.shown(main).getArguments().getString("subscribe"));
		runServices();
		assertEquals(app().getString(R.string.unfollow), text(main, R.id.btnSubscribe));
		assertEquals(2, followed());

		main.getSupportFragmentManager().popBackStackImmediate();
		runServices();
		row(main, R.id.list_fav, 1).findViewById(R.id.btnRegisterShow).performClick();
		assertEquals("0", MainTest.shown(main).getArguments().getString("subscribe"));
		runServices();
		assertEquals("The Long Orbit", text(main, R.id.nameShow));
		assertEquals(app().getString(R.string.follow), text(main, R.id.btnSubscribe));
		assertEquals(1, followed());
	}

	@Test
	public void showFollowsAndRates() {
		logIn("rat");
		Main main = openShow("harbour");
		assertEquals("Harbour Lights", text(main, R.id.nameShow));
		Button subscribe = (Button) main.findViewById(R.id.btnSubscribe);
		Button like = (Button) main.findViewById(R.id.btnLikeShow);
		Button dislike = (Button) main.findViewById(R.id.btnDislikeShow);
		assertEquals(app().getString(R.string.follow), subscribe.getText().toString());

		subscribe.performClick();
		runServices();
		assertEquals(app().getString(R.string.unfollow), subscribe.getText().toString());
		assertEquals(1, followed());
		subscribe.performClick();
		runServices();
		assertEquals(app().getString(R.string.follow), subscribe.getText().toString());
		assertEquals(0, followed());

		// The first like sets the count to 1. A second like is refused with a toast straight away,
		// without runServices. A dislike then moves the vote from like to dislike.
		like.performClick();
		runServices();
		assertEquals("1", like.getText().toString());
		like.performClick();
		assertEquals(app().getString(R.string.alreadylike), lastToast());
		dislike.performClick();
		runServices();
		assertEquals("0", like.getText().toString());
		assertEquals("1", dislike.getText().toString());
	}

	@Test
	public void seasonOpensItsEpisodesInOrder() {
		logIn("sea");
		Main main = openShow("harbour");
		ListView seasons = (ListView) main.findViewById(R.id.list_shows);
		assertEquals(List.of("Season 1", "Season 2"), MainTest.rows(seasons, "titleSeasons"));

		// Position 1 is the second season.
		seasons.performItemClick(null, 1, 1);
		assertEquals(ListEpisodes.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("Harbour Lights, season 2", text(main, R.id.episodesTitle));
		ListView episodes = (ListView) main.findViewById(R.id.list);
		assertEquals(List.of("S02E01 Homecoming", "S02E02 Storm Warning", "S02E03 Open Water"),
				MainTest.rows(episodes, "title"));

		// Position 2 is the third episode, S02E03.
		episodes.performItemClick(null, 2, 2);
		assertEquals(Episode.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("S02E03 Open Water", text(main, R.id.nameEpisode));
	}

	@Test
	public void seasonMenuSearchesAndOpensTheLibrarySettings() {
		logIn("sem");
		Main main = openShow("harbour");
		((ListView) main.findViewById(R.id.list_shows)).performItemClick(null, 0, 0);
		runServices();
		Menu menu = new RoboMenu(main);
		// onCreatePanelMenu fills the menu as the options panel would while the season's episodes
		// are shown.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(app().getString(R.string.search), menu.findItem(R.id.search_record).getTitle().toString());
		assertEquals(app().getString(R.string.settings), menu.findItem(R.id.goSettings).getTitle().toString());

		shadowOf(main).clickMenuItem(R.id.goSettings);
		Intent next = nextActivity();
		assertEquals(com.quasalin.tvcalendar.library.Settings.class.getName(), next.getComponent().getClassName());
		assertEquals("sem", Robolectric.buildActivity(com.quasalin.tvcalendar.library.Settings.class, next)
				.setup().get().findPreference("logged").getTitle());
		// mSearchManager is null until the search item is clicked and afterwards holds a search
		// dialog, which shows that the click started a search.
		assertNull(ReflectionHelpers.getField(main, "mSearchManager"));
		shadowOf(main).clickMenuItem(R.id.search_record);
		// Activity.startSearch hands the request to the SearchManager's search dialog.
		assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mSearchManager"), "mSearchDialog"));
	}

	@Test
	public void moreInfoShowsActorsAndGenre() {
		logIn("inf");
		Main main = openShow("orbit");

		main.findViewById(R.id.btnMoreInfo).performClick();
		assertEquals(ShowInfo.class, MainTest.shown(main).getClass());
		assertEquals("Kira Lund,Omar Best,Jo Pike", text(main, R.id.actorsShowInfo));
		assertEquals("Science Fiction,Drama", text(main, R.id.genreShow));
		assertEquals("Thursday at 21:30", text(main, R.id.airsShowInfo));
	}

	@Test
	public void followPastTheFreeMaximumShowsTheProDialog() {
		logIn("pro");
		// The free maximum of shows is followed first, so the next follow goes over it.
		for (int id = 1; id <= TvApiServer.FREE_MAX; id++)
			call("FollowPOST", "idShow", String.valueOf(id), "follow", "1", "free", "1");
		ActivityController<Main> controller = search("detective");
		Main main = openShow(controller);

		main.findViewById(R.id.btnSubscribe).performClick();
		runServices();
		// Recreating the activity checks that the dialog fragment, found by its tag dialog, is
		// still there as it would be after a rotation.
		controller.recreate();
		runServices();
		main = controller.get();

		ProVersionDialogFragment pro = (ProVersionDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog dialog = (AlertDialog) pro.getDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app().getString(R.string.max_shows), text(dialog, R.id.message));
		// The refused follow leaves the count at the maximum and the button still reading follow.
		assertEquals(TvApiServer.FREE_MAX, followed());
		assertEquals(app().getString(R.string.follow), text(main, R.id.btnSubscribe));

		// The positive button opens the pro app's store page as a view intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = nextActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.quasalin.tvcalendar.pro", store.getDataString());
	}
}
