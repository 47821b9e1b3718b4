/*
 * Checks the episode screen reached from Main's day list: checking in and undoing it, likes,
 * checking in all earlier episodes, and the link to its show. Each test follows show 3 with the
 * free flag and opens Main through MainTest.startMain. It then reads the server's watched count
 * through the Statistics command, to prove each tap reached the server.
 */
package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quasalin.tvcalendar.library.Episode;
import com.quasalin.tvcalendar.library.classes.CStatistics;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class EpisodeTest extends AppTestCase {

	private static int watched() {
		// The count comes from the server, not the screen, so a button whose text changed without
		// a saved mark fails the test.
		return ((CStatistics) call("Statistics").getParcelable("result")).getEpisodes();
	}

	@Test
	public void markUnmarkAndLikeAnEpisodeOfTheDayList() {
		logIn("epi");
		call("FollowPOST", "idShow", "3", "follow", "1", "free", "1");
		Main main = MainTest.startMain().get();
		ListView list = (ListView) main.findViewById(R.id.list);

		// Row 0 opens the Episode fragment, but its details arrive only after runServices().
		list.performItemClick(null, 0, 0);
		assertEquals(Episode.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("S01E03 Cross Currents", text(main, R.id.nameEpisode));
		Button check = (Button) main.findViewById(R.id.btnCheck);
		assertEquals(app().getString(R.string.check_in), check.getText().toString());

		// Checking in first opens a comment dialog, and the mark is sent only when Post is tapped.
		check.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editComment)).setText("Great one");
		dialog.findViewById(R.id.buttonPost).performClick();
		runServices();
		assertEquals(app().getString(R.string.uncheck), check.getText().toString());
		assertEquals(1, watched());

		// A second tap unchecks with no dialog, so runServices() follows the click directly.
		check.performClick();
		runServices();
		assertEquals(app().getString(R.string.check_in), check.getText().toString());
		assertEquals(0, watched());

		Button like = (Button) main.findViewById(R.id.btnLikeEpisode);
		assertEquals("0", like.getText().toString());
		like.performClick();
		runServices();
		assertEquals("1", like.getText().toString());
		like.performClick();
		// The refusal toast is read without running services, so it comes straight from the tap.
		assertEquals(app().getString(R.string.alreadylike), lastToast());

		// Its show opens as the free app's Show, which keeps the free limit on follows.
		main.findViewById(R.id.btnGoShow).performClick();
		assertEquals(Show.class, MainTest.shown(main).getClass());
		runServices();
		assertEquals("Kitchen Quarrels", text(main, R.id.nameShow));
	}

	@Test
	public void checkInAllMarksEveryEarlierEpisode() {
		logIn("all");
		call("FollowPOST", "idShow", "3", "follow", "1", "free", "1");
		Main main = MainTest.startMain().get();
		((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
		runServices();

		main.findViewById(R.id.btnCheckAll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonPost).performClick();
		runServices();

		// The episode opened is S01E03, so checking in all marks it and the two before it: 3.
		assertEquals(3, watched());
	}
}
