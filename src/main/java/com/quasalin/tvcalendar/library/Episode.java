package com.quasalin.tvcalendar.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CEpisode;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.library.classes.Utils;

/**
 * Screen for one episode, passed as parcelable "episode". It can be marked watched (with a comment
 * and sharing flags), unmarked, liked or disliked; every reply refills it.
 */
public class Episode extends Fragment implements ResultWebservice.Receiver, View.OnClickListener {

	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	private static final String USERKEY = "user-credentials";
	// The Miso account's name is stored under "USERNAME"
	private static final String USERNAMEM = "USERNAME";

	private CEpisode episode;
	private String url = "http://www.images.example/banners/";
	public ResultWebservice mReceiver;
	public ImageLoader imageLoader;

	private TextView nameEpisode;
	private TextView dateEpisode;
	private TextView overviewEpisode;
	private ImageView posterEpisode;
	private Button btnLike, btnDislike, btnCheck, btnCheckAll, btnGoShow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_episode, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		imageLoader = new ImageLoader(getActivity());
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);

		nameEpisode = (TextView) getView().findViewById(R.id.nameEpisode);
		dateEpisode = (TextView) getView().findViewById(R.id.dateEpisode);
		overviewEpisode = (TextView) getView().findViewById(R.id.overviewEpisode);
		posterEpisode = (ImageView) getView().findViewById(R.id.posterEpisode);
		btnLike = (Button) getView().findViewById(R.id.btnLikeEpisode);
		btnDislike = (Button) getView().findViewById(R.id.btnDislikeEpi);
		btnCheck = (Button) getView().findViewById(R.id.btnCheck);
		btnCheckAll = (Button) getView().findViewById(R.id.btnCheckAll);
		btnGoShow = (Button) getView().findViewById(R.id.btnGoShow);

		btnLike.setOnClickListener(this);
		btnDislike.setOnClickListener(this);
		btnCheck.setOnClickListener(this);
		btnCheckAll.setOnClickListener(this);
		btnGoShow.setOnClickListener(this);

		episode = getArguments().getParcelable("episode");
		fillEpisode();
		((Main) getActivity()).callWebservice(command("EpisodeGET1"));
	}

	@Override
	public void onStop() {
		super.onStop();
		// A reply that comes after the screen has gone is dropped; onStart asks again.
		mReceiver.setReceiver(null);
	}

	private Intent command(String command) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), Webservice.class);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("command", command);
		intent.putExtra("idEpisode", String.valueOf(episode.getId()));
		return intent;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLikeEpisode) {
			if (episode.getOk())
				Toast.makeText(getActivity(), getString(R.string.alreadylike), Toast.LENGTH_LONG).show();
			else
				rate("1");
		} else if (id == R.id.btnDislikeEpi) {
			if (episode.getKo())
				Toast.makeText(getActivity(), getString(R.string.alreadydislike), Toast.LENGTH_LONG).show();
			else
				rate("0");
		} else if (id == R.id.btnCheck) {
			if (episode.getCheck())
				((Main) getActivity()).callWebservice(command("EpisodeDELETE"));
			else
				checkIn("0");
		} else if (id == R.id.btnCheckAll) {
			checkIn("1");
		} else if (id == R.id.btnGoShow) {
			Bundle contenedor = new Bundle();
			contenedor.putString("idShow", String.valueOf(episode.getSeriesId()));
			contenedor.putString("subscribe", "-1");
			Fragment newFragment = ((Main) getActivity()).newShow();
			newFragment.setArguments(contenedor);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.content_frame, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	private void rate(String rate) {
		Intent intent = command("FavouritePOST");
		intent.putExtra("seriesId", String.valueOf(episode.getSeriesId()));
		intent.putExtra("rate", rate);
		// Both stay disabled until the reply refills the screen.
		btnLike.setEnabled(false);
		btnDislike.setEnabled(false);
		((Main) getActivity()).callWebservice(intent);
	}

	/**
	 * Asks for the check-in's comment and sharing flags, then marks the episode watched; with all
	 * "1", every earlier episode of the show too.
	 */
	private void checkIn(final String all) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.tv_dialog);
		dialog.setTitle(getString(R.string.check_in));
		final EditText comment = (EditText) dialog.findViewById(R.id.editComment);
		final CheckBox facebook = (CheckBox) dialog.findViewById(R.id.checkBoxFacebook);
		final CheckBox twitter = (CheckBox) dialog.findViewById(R.id.checkBoxTwitter);
		dialog.findViewById(R.id.buttonPost).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences credentials = getActivity().getSharedPreferences(USERKEY, Context.MODE_PRIVATE);
				Intent intent = command("EpisodePOST");
				intent.putExtra("message", comment.getText().toString());
				intent.putExtra("facebook", facebook.isChecked() ? "1" : "0");
				intent.putExtra("twitter", twitter.isChecked() ? "1" : "0");
				intent.putExtra("seriesId", String.valueOf(episode.getSeriesId()));
				intent.putExtra("miso", credentials.getString(USERNAMEM, "").equals("") ? "0" : "1");
				intent.putExtra("all", all);
				dialog.dismiss();
				((Main) getActivity()).callWebservice(intent);
			}
		});
		dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String command = resultData.getString("command");
		switch (resultCode) {
		case RUNNING:
			break;
		case FINISHED:
			// EpisodeDELETE answers only "ok"; the others return the episode.
			if (command.equals("EpisodeDELETE"))
				episode.setCheck(false);
			else
				episode = resultData.getParcelable("result");
			fillEpisode();
			((Main) getActivity()).setRefreshActionButtonState(false);
			break;
		case ERROR:
			((Main) getActivity()).setRefreshActionButtonState(false);
			fillEpisode();
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
			Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_LONG).show();
			break;
		}
	}

	public void fillEpisode() {
		String seasonNum = episode.getSeasonNumber() < 10 ? "0" + episode.getSeasonNumber() : String.valueOf(episode.getSeasonNumber());
		String episodeNum = episode.getEpisodeNumber() < 10 ? "0" + episode.getEpisodeNumber() : String.valueOf(episode.getEpisodeNumber());
		nameEpisode.setText("S" + seasonNum + "E" + episodeNum + " " + episode.getEpisodeName());
		dateEpisode.setText(Utils.getDate(episode.getFirstAired(), getResources().getStringArray(R.array.months)));
		if (episode.getOverview().equals(""))
			overviewEpisode.setText(getString(R.string.nooverview));
		else
			overviewEpisode.setText(episode.getOverview());

		String urlreal;
		if (!episode.getPoster().equals(""))
			urlreal = url + episode.getPoster();
		else
			urlreal = url + episode.getFilename();
		imageLoader.DisplayImage(urlreal, posterEpisode);

		// As in Show: likes on the like button, dislikes on the dislike button.
		btnLike.setText(String.valueOf(episode.getRatingCount()));
		btnDislike.setText(String.valueOf(episode.getRating()));
		btnLike.setEnabled(true);
		btnDislike.setEnabled(true);
		btnCheck.setText(getString(episode.getCheck() ? R.string.uncheck : R.string.check_in));
	}
}
