package com.quasalin.tvcalendar;

import android.support.v4.app.Fragment;

/**
 * The free app's Main: the library's activity with the app's own screens, which send free=1 with
 * every follow.
 */
public class Main extends com.quasalin.tvcalendar.library.Main {

	@Override
	protected Fragment newFragment(int position) {
		switch (position) {
		case 0:
			return new ListDay();
		case 1:
			return new ListFavourites();
		case 2:
			return new ListFavouriteShows();
		default:
			return super.newFragment(position);
		}
	}

	@Override
	protected Fragment newListShows() {
		return new ListShows();
	}

	@Override
	protected Fragment newShow() {
		return new Show();
	}

	@Override
	protected Class<?> settingsActivity() {
		return Settings.class;
	}
}
