/*
 * Shows one TV series and lets the user follow it, rate it, open its details or pick a season.
 * onStart wires the views, reads "idShow" and "subscribe" from the arguments and sends one
 * webservice request through the host Main activity. onReceiveResult then fills the screen from
 * the CShow parcel that each reply carries. The like, dislike and follow buttons send more
 * requests whose replies come back through the same receiver. The info button and the season list
 * replace this fragment in content_frame with ShowInfo or ListEpisodes, and the layout stays
 * hidden until the first FINISHED reply sets the show field that the click handlers read.
 */
package com.quasalin.tvcalendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.common.AppRater;
import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.ShowInfo;
import com.quasalin.tvcalendar.library.classes.CListArrayItem;
import com.quasalin.tvcalendar.library.classes.CListArraySeasonsAdapter;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.utils.ProVersionDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class Show extends Fragment implements ResultWebservice.Receiver, View.OnClickListener {

	/**
	 * Result codes that the webservice reports through onReceiveResult; onActivityResult also
	 * checks ERROR.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;

	public Animation rotation;
	public ResultWebservice mReceiver;
	public String subscribe;
	private CShow show;
	/**
	 * Base for poster addresses; fillShow appends the show's poster path to it.
	 */
	private String url = "http://www.tvbanners.example/banners/";
	public ImageLoader imageLoader;

	private TextView nameShow;
	private ImageView posterShow;
	ListView listView = null;
	private RelativeLayout rl = null;

	private Button btnSubscribe;
	private Button btnMoreInfo;
	/**
	 * One entry per season, rebuilt by fillShow; the list click listener looks entries up by
	 * position, so this must be the same list the adapter shows.
	 */
	private List<CListArrayItem> items;
	private Button btnLike;
	private Button btnDislike;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.new_show, container, false);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The image loader and the spinner animation are built again on every start.
		imageLoader = new ImageLoader(getActivity());
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		rotation.setRepeatCount(Animation.INFINITE);

		rl = (RelativeLayout) getView().findViewById(R.id.show);
		// The Handler binds result delivery to the main thread; the receiver is attached here on
		// each start and detached in onStop.
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);

		// shows to fill

		listView = (ListView) getView().findViewById(R.id.list_shows);
		listView.setOnItemClickListener(theListListener);

		// Get the controls

		nameShow = (TextView) getView().findViewById(R.id.nameShow);
		btnLike = (Button) getView().findViewById(R.id.btnLikeShow);
		btnDislike = (Button) getView().findViewById(R.id.btnDislikeShow);
		btnSubscribe = (Button) getView().findViewById(R.id.btnSubscribe);
		btnMoreInfo = (Button) getView().findViewById(R.id.btnMoreInfo);
		posterShow = (ImageView) getView().findViewById(R.id.posterShow);

		// add listener
		btnDislike.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		btnMoreInfo.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);

		// get idshow
		Bundle bundle = this.getArguments();
		// Both "idShow" and "subscribe" must be present in the arguments; subscribe is compared by
		// equals below, so a missing value throws.
		String idShow = bundle.getString("idShow");
		subscribe = bundle.getString("subscribe");

		// call webservice
		Intent intent = new Intent(Intent.ACTION_SYNC);
		intent.setClass(getActivity(), Webservice.class);
		intent.putExtra("receiver", mReceiver);
		// Only "0", "1" and "-1" set a command: "0" and "1" send FollowPOST with that follow
		// value, "-1" only fetches with ShowGET.
		if (subscribe.equals("0")) {
			intent.putExtra("command", "FollowPOST");
			intent.putExtra("follow", "0");
			intent.putExtra("free", "1");
		} else if (subscribe.equals("1")) {
			intent.putExtra("command", "FollowPOST");
			intent.putExtra("free", "1");
			intent.putExtra("follow", "1");
		} else if (subscribe.equals("-1"))
			intent.putExtra("command", "ShowGET");
		intent.putExtra("idShow", idShow);
		// Hidden until a FINISHED reply makes it visible, so the buttons cannot be used before
		// show is set.
		rl.setVisibility(View.INVISIBLE);
		((Main) getActivity()).callWebservice(intent);

		AppRater.app_launched(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// A reply that comes after the screen has gone is dropped; onStart asks again.
		mReceiver.setReceiver(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDislikeShow:
			// getKo true means the show is already disliked, so only a toast is shown and no
			// request is sent.
			if (show.getKo()) {
				Toast.makeText(getActivity(),
						getString(R.string.alreadydislike), Toast.LENGTH_LONG)
						.show();
				break;
			}
			// call webservice
			Intent intent = new Intent(Intent.ACTION_SYNC);
			intent.setClass(getActivity(), Webservice.class);
			intent.putExtra("receiver", mReceiver);
			intent.putExtra("command", "Show.RatePOST");
			intent.putExtra("rate", "0");
			intent.putExtra("seriesId", String.valueOf(show.getId()));
			// Both rate buttons stay disabled until the reply; fillrate, or fillShow on an error,
			// enables them again from getOk and getKo.
			btnLike.setEnabled(false);
			btnDislike.setEnabled(false);
			((Main) getActivity()).callWebservice(intent);
			break;
		case R.id.btnLikeShow:
			if (show.getOk()) {
				Toast.makeText(getActivity(),
						getString(R.string.alreadylike), Toast.LENGTH_LONG)
						.show();
				break;
			}
			// call webservice
			Intent intent2 = new Intent(Intent.ACTION_SYNC);
			intent2.setClass(getActivity(), Webservice.class);
			intent2.putExtra("receiver", mReceiver);
			intent2.putExtra("command", "Show.RatePOST");
			intent2.putExtra("rate", "1");
			intent2.putExtra("seriesId", String.valueOf(show.getId()));
			btnLike.setEnabled(false);
			btnDislike.setEnabled(false);
			((Main) getActivity()).callWebservice(intent2);
			break;
		case R.id.btnSubscribe:
			// call webservice
			Intent intent3 = new Intent(Intent.ACTION_SYNC);
			intent3.setClass(getActivity(), Webservice.class);
			intent3.putExtra("receiver", mReceiver);
			// Toggles the follow state: a followed show sends follow "0", any other sends "1".
			if (show.getSubscribe())
				intent3.putExtra("follow", "0");
			else
				intent3.putExtra("follow", "1");
			intent3.putExtra("command", "FollowPOST");
			intent3.putExtra("free", "1");
			intent3.putExtra("idShow", String.valueOf(show.getId()));
			// Enabled again by fillShow when a reply arrives, or directly on the "Max shows"
			// error.
			btnSubscribe.setEnabled(false);
			((Main) getActivity()).callWebservice(intent3);
			break;
		case R.id.btnMoreInfo:
			// Get Info from the show
			Bundle contenedor = new Bundle();
			// The whole CShow goes to ShowInfo as a Parcelable.
			contenedor.putParcelable("show", show);
			// Create new fragment and transaction
			Fragment newFragment = new ShowInfo();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			newFragment.setArguments(contenedor);
			// Replace whatever is in the fragment_container view with this
			// fragment,
			// and add the transaction to the back stack
			transaction.replace(R.id.content_frame, newFragment);
			// Back returns here, and onStart then fetches the show again.
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code ERROR (2) is passed on to the host activity, which then closes.
		switch (resultCode) {
		case ERROR:
			getActivity().setResult(ERROR);
			getActivity().finish();
			break;
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The webservice puts the command it ran into the result bundle, and the branches below
		// select on it.
		String command = resultData.getString("command");

		switch (resultCode) {
		case RUNNING:
			break;
		case FINISHED:
			// FollowPOST and ShowGET replies both redraw the whole screen; only a rating reply
			// takes the narrower fillrate path.
			if (command.equals("FollowPOST")) {
				show = resultData.getParcelable("result");
				fillShow();
				// The follow asked for on opening is done; a return to this screen only fetches.
				getArguments().putString("subscribe", "-1");
			}
			if (command.equals("ShowGET")) {
				show = resultData.getParcelable("result");
				fillShow();
			} else if (command.equals("Show.RatePOST")) {
				show = resultData.getParcelable("result");
				fillrate();
			}
			// Each FINISHED reply reveals the layout and stops the refresh indicator in Main.
			rl.setVisibility(View.VISIBLE);
			((Main) getActivity()).setRefreshActionButtonState(false);
			break;
		case ERROR:
			((Main) getActivity()).setRefreshActionButtonState(false);
			ErrorClass error = resultData
					.getParcelable(Intent.EXTRA_TEXT);
			// The server text "Max shows" opens the pro-version dialog instead of a toast.
			if (error.getText().equals("Max shows")) {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				ProVersionDialogFragment dialog = new ProVersionDialogFragment(
						false);
				dialog.show(fragmentManager, "dialog");
				btnSubscribe.setEnabled(true);
				// When the screen was opened to follow the show (subscribe "0" or "1"), the failed
				// follow also pops this screen off the back stack.
				if (!subscribe.equals("-1"))
					fragmentManager.popBackStack();
				break;
			}
			// Other errors redraw from the show already held, if any, and show the server text.
			if (show != null)
				fillShow();
			Toast.makeText(getActivity(), error.getText(),
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Refreshes only the follow button from show.getSubscribe().
	 */
	public void fillsubscribe() {
		btnSubscribe.setEnabled(true);
		if (show.getSubscribe())
			btnSubscribe.setText(getString(R.string.unfollow));
		else
			btnSubscribe.setText(getString(R.string.follow));
	}

	/**
	 * Redraws only the rate buttons after a Show.RatePOST reply, using the same rules as fillShow.
	 */
	public void fillrate() {

		// rate
		if (show.getOk()) {
			btnLike.setEnabled(false);
		} else
			btnLike.setEnabled(true);
		if (show.getKo()) {
			btnDislike.setEnabled(false);
		} else
			btnDislike.setEnabled(true);

		String rating;
		// Counts above 999 are shortened by integer division: 1500 becomes "1k" and 2999 becomes
		// "2k", while 999 stays "999".
		if (show.getRatingCount() > 999)
			rating = String.valueOf((show.getRatingCount() / 1000)) + "k";
		else
			rating = String.valueOf(show.getRatingCount());
		String ratingmin;
		if (show.getRating() > 999)
			ratingmin = String.valueOf((show.getRating() / 1000)) + "k";
		else
			ratingmin = String.valueOf(show.getRating());
		// The like button shows getRatingCount and the dislike button shows getRating.
		btnLike.setText(rating);
		btnDislike.setText(ratingmin);

	}

	/**
	 * Redraws every view from the current show; the callers set show before calling it.
	 */
	public void fillShow() {

		// Fill the shows

		nameShow.setText(show.getSeriesName());

		// Actors come "|"-separated; after the swap, the first and last character are cut, so
		// "|A|B|" gives "A,B". A shorter string is kept as it is.
		String test = show.getActors().replace("|", ",");
		String s = test.length() < 2 ? test : (String) test.subSequence(1, test.length() - 1);

		String urlreal = "";
		// An empty poster path gives an empty address to the image loader instead of the bare base
		// address.
		if (!show.getPoster().equals(""))
			urlreal = url + show.getPoster();
		imageLoader.DisplayImage(urlreal, posterShow);

		items = new ArrayList<CListArrayItem>();
		// Seasons are numbered from 1 to getSeasons, and each item's id is that number as a
		// string; zero seasons gives an empty list.
		for (int i = 1; i <= show.getSeasons(); i++) {
			items.add(new CListArrayItem("", getString(R.string.season_) + i,
					"", String.valueOf(i), ""));
		}

		btnMoreInfo.setText(getString(R.string._info));

		// Subscribe
		btnSubscribe.setEnabled(true);
		if (show.getSubscribe())
			btnSubscribe.setText(getString(R.string.unfollow));
		else
			btnSubscribe.setText(getString(R.string.follow));

		// rate
		if (show.getOk()) {
			btnLike.setEnabled(false);
		} else
			btnLike.setEnabled(true);
		if (show.getKo()) {
			btnDislike.setEnabled(false);
		} else
			btnDislike.setEnabled(true);

		String rating;
		if (show.getRatingCount() > 999)
			rating = String.valueOf((show.getRatingCount() / 1000)) + "k";
		else
			rating = String.valueOf(show.getRatingCount());
		String ratingmin;
		if (show.getRating() > 999)
			ratingmin = String.valueOf((show.getRating() / 1000)) + "k";
		else
			ratingmin = String.valueOf(show.getRating());
		btnLike.setText(rating);
		btnDislike.setText(ratingmin);

		// A new adapter is created on every redraw, always backed by the items list just built.
		CListArraySeasonsAdapter adapter = new CListArraySeasonsAdapter(
				getActivity(), R.layout.single_seasons, items);

		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);

	}

	// for list shows selection
	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// The position indexes items, which must be the list the current adapter was built
			// from.
			CListArrayItem item = items.get(position);

			String nid = item.id;
			String seriesId = show.getId().toString();

			// List episodes

			Bundle contenedor = new Bundle();
			contenedor.putString("season", nid);
			contenedor.putString("seriesId", seriesId);
			contenedor.putString("seriesName", show.getSeriesName());
			// ListEpisodes receives type 1 along with the season number, series id and name.
			contenedor.putInt("type", 1);
			// Create new fragment and transaction
			Fragment newFragment = new ListEpisodes();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			newFragment.setArguments(contenedor);
			// Replace whatever is in the fragment_container view with this
			// fragment,
			// and add the transaction to the back stack
			transaction.replace(R.id.content_frame, newFragment);
			transaction.addToBackStack(null);

			// Commit the transaction
			transaction.commit();

		}

	};

	/**
	 * Passes a search request to the host activity.
	 */
	public void onSearch(View v) {
		getActivity().onSearchRequested();
	}

}
