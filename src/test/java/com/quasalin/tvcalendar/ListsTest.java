/*
 * Tests of the day list, the favourites list and the statistics screen, each driven through Main
 * as MainTest.startMain opens it. Every test logs in its own user, sets up follows and ratings
 * through call, starts Main, and asserts only after runServices. readable builds the date text the
 * screens show. pickDate opens the date picker, and choose then fills and confirms it, so choose
 * needs a picker already open.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quasalin.tvcalendar.library.classes.Utils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

public class ListsTest extends AppTestCase {

	private static String readable(LocalDate date) {
		// LocalDate.toString gives the ISO year-month-day form, which Utils.getDate turns into
		// display text with the months array, so expected titles match what the app renders.
		return Utils.getDate(date.toString(), app().getResources().getStringArray(R.array.months));
	}

	private static void pickDate(Main main, LocalDate date) {
		main.findViewById(R.id.action_calendar).performClick();
		// The calendar action shows the picker as a fragment, and idle lets that transaction run
		// before choose looks the fragment up.
		idle();
		choose(main, date);
	}

	/** Picks the date in the date picker that is open. */
	static void choose(com.quasalin.tvcalendar.library.Main main, LocalDate date) {
		// findFragmentByTag returns null when no picker is open under this tag, so calling choose
		// without an open picker fails on the next line.
		DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("date_picker_dialog");
		DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
		// DatePickerDialog counts months from zero while LocalDate counts from one, so March (3)
		// is passed as 2.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runServices();
	}

	@Test
	public void dayListShowsAPickedDateAndTheEmptyView() {
		logIn("day");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		Main main = MainTest.startMain().get();
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals("Episodes for " + readable(LocalDate.now()), text(main, R.id.titleDay));
		assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());

		pickDate(main, LocalDate.now().plusDays(7));
		assertEquals("Episodes for " + readable(LocalDate.now().plusDays(7)), text(main, R.id.titleDay));
		assertEquals(List.of("S02E03 Open Water"), MainTest.rows(list, "title"));
		assertEquals(List.of("0 people like this"), MainTest.rows(list, "date"));

		pickDate(main, LocalDate.now().plusDays(3));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void datePickerOpenOverARotationStillPicksTheDay() {
		logIn("rot");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		ActivityController<Main> controller = MainTest.startMain();
		controller.get().findViewById(R.id.action_calendar).performClick();
		idle();

		// recreate rebuilds the activity with the picker still open, as a rotation does, and
		// choose then finds the dialog by its tag on the new instance.
		controller.recreate();
		runServices();
		choose(controller.get(), LocalDate.now().plusDays(7));

		assertEquals(List.of("S02E03 Open Water"), MainTest.rows((ListView) controller.get().findViewById(R.id.list), "title"));
	}

	@Test
	public void favouritesGroupComingEpisodesUnderDates() {
		logIn("fav");
		call("FollowPOST", "idShow", "3", "follow", "1", "free", "1");
		call("FollowPOST", "idShow", "6", "follow", "1", "free", "1");
		Main main = MainTest.startMain().get();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Drawer position 1 is the favourites screen, as MainTest.drawerOpensEachScreen checks,
		// and runServices loads its episodes.
		runServices();
		ListView list = (ListView) main.findViewById(R.id.list_fav);

		LocalDate today = LocalDate.now();
		// Date header rows give their date text, and episode rows give null because they have no
		// view tagged episodedate. So today has two episodes, and each later date has one.
		assertEquals(java.util.Arrays.asList(readable(today), null, null, readable(today.plusDays(1)), null,
				readable(today.plusDays(2)), null, readable(today.plusDays(8)), null, readable(today.plusDays(9)), null),
				MainTest.rows(list, "episodedate"));
		// Indexes 1 and 2 are the two episodes under today's header.
		assertEquals("Episode 3 of season 1 of Kitchen Quarrels.", MainTest.rows(list, "subtitulo").get(1));
		assertEquals("Episode 3 of season 1 of The Quiet Detective.", MainTest.rows(list, "subtitulo").get(2));
	}

	@Test
	public void statisticsShowTheServersFigures() {
		logIn("sta");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		call("FollowPOST", "idShow", "4", "follow", "1", "free", "1");
		// Show 1 is rated 1 and show 4 is rated 0, which makes them the best and worst voted
		// titles checked below.
		call("Show.RatePOST", "seriesId", "1", "rate", "1");
		call("Show.RatePOST", "seriesId", "4", "rate", "0");
		call("EpisodePOST", "idEpisode", "102", "message", "", "facebook", "0", "twitter", "0", "seriesId", "1",
				"miso", "0", "all", "1");
		Main main = MainTest.startMain().get();

		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		// Drawer position 3 is the statistics screen, whose figures appear only after runServices.
		runServices();

		assertEquals("2", text(main, R.id.following_shows));
		assertEquals("2", text(main, R.id.following_episodes));
		assertEquals("2 hours and 00 minutes", text(main, R.id.time_watching));
		assertEquals("10", text(main, R.id.episodes_missing));
		assertEquals("Harbour Lights", text(main, R.id.best_show));
		assertEquals("The Long Orbit", text(main, R.id.worst_voted));
		ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressBar);
		assertEquals(12, bar.getMax());
		assertEquals(2, bar.getProgress());
	}
}
