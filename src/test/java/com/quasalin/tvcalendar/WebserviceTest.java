package com.quasalin.tvcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.quasalin.common.Webservice;

import com.quasalin.tvcalendar.library.classes.CEpisode;
import com.quasalin.tvcalendar.library.classes.CList_Episodes;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.CStatistics;
import com.quasalin.tvcalendar.library.classes.CUser;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

import tvapi.TvApiServer;

public class WebserviceTest extends AppTestCase {

	private static final int FINISHED = 1, ERROR = 2;

	private static ErrorClass error(Bundle reply) {
		assertEquals(ERROR, reply.getInt("code"));
		return reply.getParcelable(Intent.EXTRA_TEXT);
	}

	@Test
	public void signUpThenLogIn() {
		assertEquals(FINISHED, call("UserPUT", "username", "ann", "password", Utils.md5("pw"), "email", "ann@mail.example").getInt("code"));
		CUser user = call("UserGET", "username", "ann", "password", Utils.md5("pw")).getParcelable("result");
		assertEquals("ann", user.getUsername());
		assertEquals("ann@mail.example", user.getEmail());

		assertEquals("Wrong username or password", error(call("UserGET", "username", "ann", "password", Utils.md5("bad"))).getText());
		assertEquals("Username already taken", error(call("UserPUT", "username", "ann", "password", "x", "email", "")).getText());
	}

	@Test
	public void followThenFollowGet() {
		logIn("bob");
		CShow show = call("FollowPOST", "idShow", "4", "follow", "1", "free", "1").getParcelable("result");
		assertTrue(show.getSubscribe());

		CList_Shows followed = call("FollowGET").getParcelable("result");
		assertEquals(1, followed.size());
		assertEquals("The Long Orbit", followed.get(0).getSeriesName());

		// An unfollow as ListFavouriteShows sends it, with no free flag
		call("FollowPOST", "idShow", "4", "follow", "0");
		assertEquals(0, ((CList_Shows) call("FollowGET").getParcelable("result")).size());
	}

	@Test
	public void checkInThenStatistics() {
		logIn("cid");
		call("FollowPOST", "idShow", "1", "follow", "1", "free", "1");
		CEpisode episode = call("EpisodePOST", "idEpisode", "102", "message", "good", "facebook", "0", "twitter", "0",
				"seriesId", "1", "miso", "0", "all", "1").getParcelable("result");
		assertTrue(episode.getCheck());

		CStatistics statistics = call("Statistics").getParcelable("result");
		assertEquals(1, (int) statistics.getShows());
		assertEquals(2, (int) statistics.getEpisodes()); // with all=1 the earlier episode too
		assertEquals(120, (int) statistics.getTime_watching());

		assertEquals(FINISHED, call("EpisodeDELETE", "idEpisode", "102").getInt("code"));
		assertEquals(1, (int) ((CStatistics) call("Statistics").getParcelable("result")).getEpisodes());
	}

	@Test
	public void freeFollowsStopAtTheMaximum() {
		logIn("dee");
		for (int id = 1; id <= TvApiServer.FREE_MAX; id++)
			call("FollowPOST", "idShow", String.valueOf(id), "follow", "1", "free", "1");

		assertEquals("Max shows", error(call("FollowPOST", "idShow", "6", "follow", "1", "free", "1")).getText());
		assertEquals(TvApiServer.FREE_MAX, ((CList_Shows) call("FollowGET").getParcelable("result")).size());
	}

	@Test
	public void everyOtherCommandReachesTheServer() {
		logIn("eve");
		call("FollowPOST", "idShow", "3", "follow", "1", "free", "1");
		String today = LocalDate.now().toString();

		CList_Episodes day = call("FavouriteGET2", "date", today).getParcelable("result");
		assertEquals("Cross Currents", day.get(0).getEpisodeName());
		assertEquals(today, day.get(0).getFirstAired());
		CList_Episodes coming = call("FavouriteGET1").getParcelable("result");
		assertEquals(3, coming.size());
		CList_Episodes season = call("EpisodeGET2", "seriesId", "3", "season", "1").getParcelable("result");
		assertEquals(5, season.size());
		assertEquals("Second Chances", ((CEpisode) call("EpisodeGET1", "idEpisode", "116").getParcelable("result")).getEpisodeName());

		CEpisode liked = call("FavouritePOST", "idEpisode", "116", "seriesId", "3", "rate", "1").getParcelable("result");
		assertEquals(1, liked.getRatingCount());
		CShow disliked = call("Show.RatePOST", "seriesId", "3", "rate", "0").getParcelable("result");
		assertTrue(disliked.getKo());
		assertEquals(1, disliked.getRating());

		CList_Shows basic = call("ShowsGET", "search", "the", "more", true).getParcelable("result");
		assertEquals(TvApiServer.BASIC_RESULTS, basic.size());
		CList_Shows all = call("ShowsGET", "search", "the").getParcelable("result");
		assertEquals(3, all.size());
		assertEquals("Kitchen Quarrels", ((CShow) call("ShowGET", "idShow", "3").getParcelable("result")).getSeriesName());

		assertEquals(FINISHED, call("MisoGET", "username", "misoeve", "password", "pw").getInt("code"));
		assertEquals("misoeve", ((CUser) call("UserGET", "username", "eve", "password", Utils.md5("secret")).getParcelable("result")).getUsernameMiso());
		assertEquals(FINISHED, call("DevicePOST", "device_id", "device-1").getInt("code"));
		assertEquals(FINISHED, call("RecoverGET", "username", "eve", "email", "eve@mail.example").getInt("code"));
		assertEquals("Username and e-mail do not match", error(call("RecoverGET", "username", "eve", "email", "x@mail.example")).getText());
	}

	@Test
	public void aHandledCommandLeavesTheServiceToTheCommandsQueuedAfterIt() {
		logIn("que");
		Intent intent = new Intent(Intent.ACTION_SYNC, null, app(), Webservice.class).putExtra("command", "FollowGET");
		Webservice service = Robolectric.buildIntentService(Webservice.class, intent).create().handleIntent().get();
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void unknownUserIsAnError() {
		ErrorClass error = error(call("FollowGET"));
		assertEquals(401, error.getCode());
		assertEquals("Unknown user, log in again", error.getText());
	}

	@Test
	public void unreachableServerIsCode404() {
		server.stop();
		ErrorClass error = error(call("FollowGET"));
		assertEquals(404, error.getCode());
		assertEquals(app().getString(R.string.error_when_connecting_try_again_), error.getText());
		assertFalse(error.getText().isEmpty());
	}
}
