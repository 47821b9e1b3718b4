/*
 * Tests of how Main starts, switches screens from its drawer, searches and builds its menu, plus
 * helpers the other test classes share. startMain runs Splash, then builds Main from the intent
 * Splash leaves, then runs the services so the first screen has data. shown and rows read back
 * what is on screen, and recentSearches polls the search suggestions provider. Tests seed the
 * server with call before starting Main and check lists only after runServices.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class MainTest extends AppTestCase {

	static Fragment shown(com.quasalin.tvcalendar.library.Main main) {
		// Idling first commits pending fragment transactions, so the lookup sees the screen just
		// chosen rather than the previous one.
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The text of every row's view with the tag, as the list shows them. */
	static List<String> rows(ListView list, String tag) {
		// Each row is built anew by getView with no view to reuse, and findViewWithTag searches
		// the row and its children. A row without the tag yields null, which keeps header rows and
		// item rows apart. An empty adapter gives an empty list.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView view = (TextView) row.findViewWithTag(tag);
			texts.add(view == null ? null : view.getText().toString());
		}
		return texts;
	}

	/** Main as Splash opens it after a stored login, with its first screen loaded. */
	static ActivityController<Main> startMain() {
		// Splash must run first so that nextActivity has the intent it started, which Main is then
		// built from.
		Robolectric.buildActivity(Splash.class).setup();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, nextActivity()).setup();
		runServices();
		return controller;
	}

	@Test
	public void opensOnTheDayListWithTodaysEpisodes() {
		logIn("max");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		call("FollowPOST", "idShow", "4", "follow", "1", "free", "1");

		Main main = startMain().get();

		assertEquals(ListDay.class, shown(main).getClass());
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(List.of("S02E02 Storm Warning", "S01E06 Storm Warning"), rows(list, "title"));
	}

	private static Fragment with(Fragment screen, String... arguments) {
		Bundle bundle = new Bundle();
		// Arguments are read as key and value pairs, so ("query", "harbour") stores one string,
		// and an odd count makes arguments[i + 1] run past the end.
		for (int i = 0; i < arguments.length; i += 2)
			bundle.putString(arguments[i], arguments[i + 1]);
		screen.setArguments(bundle);
		return screen;
	}

	@Test
	public void screensLeftBeforeTheirRepliesLetThemGo() {
		logIn("lef");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		Main main = startMain().get();
		String[] show = { "idShow", "1", "subscribe", "-1" };
		String[] season = { "season", "1", "seriesId", "1", "seriesName", "Harbour Lights" };
		Fragment episode = new com.quasalin.tvcalendar.library.Episode();
		// The Bundle from call becomes the Episode screen's arguments, with its result parcelable
		// also put under episode.
		episode.setArguments(call("EpisodeGET1", "idEpisode", "101"));
		episode.getArguments().putParcelable("episode", episode.getArguments().getParcelable("result"));
		// Screens from both packages are listed, each with the arguments it reads. The last one is
		// ListDay, so it is the screen left in content_frame.
		Fragment[] screens = { new ListFavourites(), new ListFavouriteShows(), with(new ListShows(), "query", "harbour"),
				with(new Show(), show), with(new ListEpisodes(), season),
				new com.quasalin.tvcalendar.library.ListDay(), new com.quasalin.tvcalendar.library.ListFavourites(),
				new com.quasalin.tvcalendar.library.ListFavouriteShows(), new com.quasalin.tvcalendar.library.Statistics(),
				with(new com.quasalin.tvcalendar.library.ListShows(), "query", "harbour"),
				with(new com.quasalin.tvcalendar.library.Show(), show),
				with(new com.quasalin.tvcalendar.library.ListEpisodes(), season), episode, new ListDay() };

		// Each screen sends its request and is replaced before the reply comes.
		for (Fragment screen : screens)
			main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
		// Replies to every request come only now, after all but the last screen were removed, and
		// the assertion checks that ListDay still fills its list.
		runServices();

		assertEquals(List.of("S02E02 Storm Warning"), rows((ListView) main.findViewById(R.id.list), "title"));
	}

	@Test
	public void refreshIndicatorShowsWhileARequestRuns() {
		logIn("ref");
		Robolectric.buildActivity(Splash.class).setup();
		Main main = Robolectric.buildActivity(Main.class, nextActivity()).setup().get();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The refresh item is found by its title, and if no item matches, refresh stays null and
		// the next assertion throws.
		MenuItem refresh = null;
		for (int i = 0; i < menu.size(); i++)
			if (app().getString(R.string.wait_please_).equals(menu.getItem(i).getTitle().toString()))
				refresh = menu.getItem(i);

		// Visible while the first request is pending, since runServices has not run yet, and
		// hidden once it has.
		assertTrue(refresh.isVisible());
		runServices();
		assertFalse(refresh.isVisible());
	}

	@Test
	public void drawerOpensEachScreen() {
		logIn("dra");
		Main main = startMain().get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);

		Class<?>[] screens = { ListDay.class, ListFavourites.class, ListFavouriteShows.class,
				com.quasalin.tvcalendar.library.Statistics.class };
		// Positions run from last to first, so position 0 is clicked only after another screen is
		// shown.
		for (int position = screens.length - 1; position >= 0; position--) {
			drawer.performItemClick(null, position, position);
			assertEquals(screens[position], shown(main).getClass());
			runServices();
		}
		// Position 4 starts the Settings activity instead of replacing the fragment.
		drawer.performItemClick(null, 4, 4);
		assertEquals(Settings.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void searchListsShowsWithMoreResultsAndKeepsTheQuery() throws InterruptedException {
		logIn("sea");
		ActivityController<Main> controller = startMain();

		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "the"));
		assertEquals(ListShows.class, shown(controller.get()).getClass());
		runServices();
		ListView list = (ListView) controller.get().findViewById(R.id.list_fav);
		assertEquals(List.of("The Night Shift Diaries", "The Long Orbit"), rows(list, "titleShow").subList(0, 2));
		// The third row is the more-results row rather than a show, and its searchMore button
		// fetches further results, after which the list holds three shows.
		assertEquals(3, list.getAdapter().getCount());

		View more = list.getAdapter().getView(2, null, list);
		((ImageButton) more.findViewById(R.id.searchMore)).performClick();
		runServices();
		assertEquals(List.of("The Night Shift Diaries", "The Long Orbit", "The Quiet Detective"), rows(list, "titleShow"));

		assertTrue(recentSearches().contains("the"));
	}

	static List<String> recentSearches() throws InterruptedException {
		List<String> queries = new ArrayList<>();
		// Up to 250 tries, 20 ms apart (about five seconds), query the suggestions table until a
		// row appears. If none appears, the list comes back empty and the caller's check fails.
		for (int tries = 0; queries.isEmpty() && tries < 250; tries++) {
			Thread.sleep(20);
			Cursor c = app().getContentResolver().query(
					Uri.parse("content://" + SuggestionProvider.AUTHORITY + "/suggestions"), null, null, null, null);
			while (c.moveToNext())
				queries.add(c.getString(c.getColumnIndex("query")));
			c.close();
		}
		return queries;
	}

	@Test
	public void helpShowsTheDayListHelp() {
		logIn("hel");
		Main main = startMain().get();

		shadowOf(main).clickMenuItem(R.id.action_help);

		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertNotNull(help.findViewById(R.id.buttonOk));
		// The title is the day list's help because ListDay is the screen shown.
		assertEquals(app().getString(R.string.help_episodes_for_today), shadowOf(help).getTitle().toString());
	}

	@Test
	public void libraryMainOpensTheLibraryScreens() {
		logIn("lib");
		// The library Main is started directly, without Splash, and still opens on the library
		// ListDay.
		com.quasalin.tvcalendar.library.Main main = Robolectric
				.buildActivity(com.quasalin.tvcalendar.library.Main.class).setup().get();
		runServices();

		assertEquals(com.quasalin.tvcalendar.library.ListDay.class, shown(main).getClass());
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		// Position 2 of its drawer opens the library ListFavouriteShows.
		assertEquals(com.quasalin.tvcalendar.library.ListFavouriteShows.class, shown(main).getClass());
	}
}
