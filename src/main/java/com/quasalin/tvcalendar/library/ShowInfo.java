/*
 * Shows the full details of one show handed over as the "show" parcelable argument, which Show's
 * info button sets. onStart reads the show, fills each label and loads the same poster into both
 * the poster view and the backdrop. No web service request is made here.
 */
package com.quasalin.tvcalendar.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.common.AppRater;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.ImageLoader;

public class ShowInfo extends Fragment {

	private TextView nameShow;
	private TextView actorsShow;
	private TextView overviewShow;
	private TextView networkShow;
	private TextView runtimeShow;
	private TextView airsShow;
	private TextView statusShow;
	private TextView genreShow;
	private ImageView posterShow;
	private ImageView imageBack;
	public ImageLoader imageLoader;
	private String url = "http://www.images.example/banners/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_showinfo, container, false);
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		
		imageLoader=new ImageLoader(getActivity());
		// The argument must be present, or the lines below throw on a null show.
		CShow show = getArguments().getParcelable("show");
		
		nameShow = (TextView) getView().findViewById(R.id.nameShowInfo);
		actorsShow = (TextView) getView().findViewById(R.id.actorsShowInfo);
		overviewShow = (TextView) getView().findViewById(R.id.overviewShowInfo);
		networkShow = (TextView) getView().findViewById(R.id.networkShowInfo);
		airsShow = (TextView) getView().findViewById(R.id.airsShowInfo);
		runtimeShow = (TextView) getView().findViewById(R.id.runtimeShowInfo);
		statusShow = (TextView) getView().findViewById(R.id.statusShowInfo);
		genreShow = (TextView) getView().findViewById(R.id.genreShow);
		posterShow = (ImageView) getView().findViewById(R.id.posterShowInfo);
		imageBack = (ImageView) getView().findViewById(R.id.imageBack);
		
		nameShow.setText(show.getSeriesName());
		// A value like "|A|B|" becomes ",A,B," and then "A,B". A shorter value is kept as it is.
		String actors = show.getActors().replace("|", ",");
		if (actors.length() > 1)
			actors = (String) actors.subSequence(1, actors.length() - 1);
		// Genre gets the same trimming as actors.
		String genre = show.getGenre().replace("|", ",");
		if (genre.length() > 1)
			genre = (String) genre.subSequence(1, genre.length() - 1);
		
		actorsShow.setText(actors);
		overviewShow.setText(show.getOverview());
		networkShow.setText(show.getNetwork());
		// Runtime is followed by the localised minutes suffix, and the air slot joins the day, the
		// localised "at" text and the time.
		runtimeShow.setText(show.getRuntime() + getString(R.string.mins));
		airsShow.setText(show.getAirsDayOfWeek() + getString(R.string._at_) + show.getAirsTime());
		statusShow.setText(show.getStatus());
		genreShow.setText(genre);
		
		// An empty poster path leaves the URL empty instead of pointing at the bare banner folder.
		String urlreal ="";
		if (!show.getPoster().equals(""))
			urlreal = url + show.getPoster();
		
		imageLoader.DisplayImage(urlreal, posterShow);
		imageLoader.DisplayImage(urlreal, imageBack);
			
		AppRater.app_launched(getActivity());
	}

	public void onSearch(View view) {
    	getActivity().onSearchRequested();
    }

	/**
	 * Frees the image loader's memory; it works only after onStart has created the loader.
	 */
	public void freeMem() {
		imageLoader.clear();
	}
}
