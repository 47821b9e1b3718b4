/*
 * Shows one TV show's detail screen and keeps it in step with the web service. Each onStart sends
 * one request, a follow change or a plain fetch chosen by the "subscribe" argument. The reply
 * reaches onReceiveResult, which stores the show and redraws through fillShow or, after a rating,
 * fillrate. The like, dislike and follow buttons send further requests through the same receiver
 * and are disabled until a reply redraws them. A season row or the info button swaps in
 * ListEpisodes or ShowInfo on the back stack, and the show field is null until the first
 * successful reply.
 */
package com.quasalin.tvcalendar.library;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.quasalin.tvcalendar.library.classes.CListArrayItem;
import com.quasalin.tvcalendar.library.classes.CListArraySeasonsAdapter;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Show extends Fragment implements ResultWebservice.Receiver, View.OnClickListener{

	private TextView nameShow;
	private ImageView posterShow;
	private CShow show;
	private Button btnLike, btnDislike, btnSubscribe, btnMoreInfo;
	/**
	 * One row per season, rebuilt by fillShow; theListListener reads it by list position.
	 */
	private List<CListArrayItem> items;
    /**
     * Result codes compared with the resultCode given to onReceiveResult; ERROR is also the
     * activity result code that onActivityResult passes up.
     */
    private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	/**
	 * Prefix for the poster path from the show; fillShow joins them only when the poster is not
	 * empty.
	 */
	private String url = "http://www.images.example/banners/";
	public Animation rotation;
	ListView listView = null;
	public ResultWebservice mReceiver;
	public ImageLoader imageLoader;
	private RelativeLayout rl = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_show, container, false);
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		
		imageLoader=new ImageLoader(getActivity());
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        // -1 is Animation.INFINITE, so the rotation repeats without end.
        rotation.setRepeatCount(-1);
        
		rl = (RelativeLayout) getView().findViewById(R.id.show);
		// The Handler is created on the thread running onStart. The receiver travels in every
		// request intent as "receiver", and setReceiver(this) routes its results to
		// onReceiveResult.
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
			
		listView = (ListView) getView().findViewById(R.id.list_shows);
		listView.setOnItemClickListener(theListListener);
		
		nameShow = (TextView) getView().findViewById(R.id.nameShow);
		btnLike = (Button) getView().findViewById(R.id.btnLikeShow);
		btnDislike = (Button) getView().findViewById(R.id.btnDislikeShow);
		btnSubscribe = (Button) getView().findViewById(R.id.btnSubscribe);
		btnMoreInfo = (Button) getView().findViewById(R.id.btnMoreInfo);
		posterShow = (ImageView) getView().findViewById(R.id.posterShow);
		
		btnDislike.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		btnMoreInfo.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
			
		// The arguments must hold "idShow" and "subscribe"; onReceiveResult later rewrites
		// "subscribe" to "-1".
		Bundle bundle = this.getArguments();
		String idShow = bundle.getString("idShow");
		String subscribe = bundle.getString("subscribe");
		
		// onStart runs again each time this fragment returns from the back stack (for example from
		// ShowInfo or ListEpisodes), so this request and all listeners are set up again on every
		// return. Once the follow asked for on opening is done, the request only fetches.
		Intent intent = new Intent(Intent.ACTION_SYNC);
		intent.setClass(getActivity(), Webservice.class);
		intent.putExtra("receiver", mReceiver);
		
		// "0" posts an unfollow, "1" a follow and "-1" only fetches; any other value leaves the
		// intent with no command.
		if (subscribe.equals("0"))
		{
			intent.putExtra("command", "FollowPOST");
			intent.putExtra("follow", "0");
		}
		else if (subscribe.equals("1"))
		{
			intent.putExtra("command", "FollowPOST");
			intent.putExtra("follow", "1");
		}
		else if (subscribe.equals("-1"))
			intent.putExtra("command", "ShowGET");
		
		intent.putExtra("idShow", idShow);
		
		// Hidden until a FINISHED reply; an ERROR reply leaves it hidden.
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
		int id = v.getId();
		// Each rating button first checks the flag already stored on the show and only shows a
		// toast if that rating is set; otherwise it posts rate "0" for dislike or "1" for like
		// with the show id.
		if (id == R.id.btnDislikeShow) {
			if (show.getKo() == true)
				Toast.makeText(getActivity(), getString(R.string.alreadydislike), Toast.LENGTH_LONG).show();
			else
			{
				Intent intent = new Intent(Intent.ACTION_SYNC);
				intent.setClass(getActivity(), Webservice.class);
				intent.putExtra("receiver", mReceiver);
				intent.putExtra("command", "Show.RatePOST");
				intent.putExtra("rate", "0");
				intent.putExtra("seriesId", String.valueOf(show.getId()));
				// Both rating buttons stay disabled until the reply, where fillrate enables each
				// one whose flag is not set, so a second rating can't be sent meanwhile.
				btnLike.setEnabled(false);
				btnDislike.setEnabled(false);
				((Main) getActivity()).callWebservice(intent);
			}
		} else if (id == R.id.btnLikeShow) {
			if (show.getOk() == true)
				Toast.makeText(getActivity(), getString(R.string.alreadylike), Toast.LENGTH_LONG).show();
			else
			{
				Intent intent = new Intent(Intent.ACTION_SYNC);
				intent.setClass(getActivity(), Webservice.class);
				intent.putExtra("receiver", mReceiver);
				intent.putExtra("command", "Show.RatePOST");
				intent.putExtra("rate", "1");
				intent.putExtra("seriesId", String.valueOf(show.getId()));
				btnLike.setEnabled(false);
				btnDislike.setEnabled(false);
				((Main) getActivity()).callWebservice(intent);
			}
		} else if (id == R.id.btnSubscribe) {
			Intent intent = new Intent(Intent.ACTION_SYNC);
			intent.setClass(getActivity(), Webservice.class);
			intent.putExtra("receiver", mReceiver);
			// Follow toggles: a followed show posts follow "0", any other posts "1". The
			// FollowPOST reply redraws the whole screen through fillShow.
			if (show.getSubscribe() == true)
			{
				intent.putExtra("follow", "0");
			}
			else
			{
				intent.putExtra("follow", "1");
			}
			intent.putExtra("command", "FollowPOST");
			intent.putExtra("idShow", String.valueOf(show.getId()));
			btnSubscribe.setEnabled(false);
			((Main) getActivity()).callWebservice(intent);
		} else if (id == R.id.btnMoreInfo) {
			// The whole show goes to ShowInfo as a parcelable; with addToBackStack, Back returns
			// here and onStart runs its request again.
			Bundle contenedor = new Bundle();
			contenedor.putParcelable("show", show);
			Fragment newFragment = new ShowInfo(); 
			FragmentTransaction transaction = getFragmentManager().beginTransaction();				
			newFragment.setArguments(contenedor);
	        transaction.replace(R.id.content_frame, newFragment);
	        transaction.addToBackStack(null);
	        transaction.commit();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 (ERROR) is handled: the host activity gets the same code and closes,
		// and other codes are ignored.
		if (resultCode == ERROR)
		{
			getActivity().setResult(ERROR);
			getActivity().finish();
		}
	}

	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// Position maps straight to items because fillShow adds rows in season order, so row 0
			// carries id "1".
			CListArrayItem item = items.get(position);
			String nid = item.id;
			String seriesId = show.getId().toString();
			Bundle contenedor = new Bundle();
			contenedor.putString("season", nid);
			contenedor.putString("seriesId", seriesId);
			contenedor.putString("seriesName", show.getSeriesName());
			contenedor.putInt("type", 1);
			Fragment newFragment = new ListEpisodes(); 
			FragmentTransaction transaction = getFragmentManager().beginTransaction();				
			newFragment.setArguments(contenedor);
	        transaction.replace(R.id.content_frame, newFragment);
	        transaction.addToBackStack(null);
	        transaction.commit();		
		}
	};

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// The command echoed back in the result tells which request this reply belongs to.
		String command = resultData.getString("command");
		switch (resultCode) 
		{
		case RUNNING:
			// RUNNING replies need no action here.
			break;
		case FINISHED:
			if (command.equals("FollowPOST"))
			{
				// A follow reply carries the updated show, so the whole screen is redrawn from it.
				show = resultData.getParcelable("result");
				fillShow();
				// The follow asked for on opening is done; a return to this screen only fetches.
				getArguments().putString("subscribe", "-1");
			}
			// A follow reply fails this test and the one after it, so it is drawn only once.
			if (command.equals("ShowGET"))
			{
				show = resultData.getParcelable("result");
				fillShow();
			}
			else if(command.equals("Show.RatePOST"))
			{
				show = resultData.getParcelable("result");
				fillrate();
			}
	        // Any FINISHED reply, whatever its command, shows the layout and stops the refresh
	        // indicator.
	        rl.setVisibility(View.VISIBLE);
	        ((Main) getActivity()).setRefreshActionButtonState(false); 	  
			break;
		case ERROR:
			((Main) getActivity()).setRefreshActionButtonState(false); 	
			// the show may not be loaded yet when the first request fails
			if (show != null)
				fillShow();
			// The error arrives as a parcelable under Intent.EXTRA_TEXT.
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
	  		Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_LONG).show();
			break;
		}

	}


	/**
	 * Redraws only the follow button from the stored subscribe flag and enables it.
	 */
	public void fillsubscribe(){
		btnSubscribe.setEnabled(true);
		if (show.getSubscribe() == true)
			btnSubscribe.setText(getString(R.string.unfollow));
		else
			btnSubscribe.setText(getString(R.string.follow));
	}
	
	/**
	 * Redraws only the rating buttons: each is enabled unless its flag is set, the like label
	 * shows getRatingCount and the dislike label shows getRating.
	 */
	public void fillrate(){
		if (show.getOk() == true)
			btnLike.setEnabled(false);
		else
			btnLike.setEnabled(true);
		if (show.getKo() == true)
			btnDislike.setEnabled(false);
		else
			btnDislike.setEnabled(true);
		String rating;
		// A value above 999 is shown divided by 1000 with a "k" suffix; 999 and below are shown as
		// they are.
		if (show.getRatingCount() > 999)
			rating = String.valueOf(show.getRatingCount()/1000)+"k";
		else 
			rating = String.valueOf(show.getRatingCount());
		String ratingmin;
		if (show.getRating() > 999)
			ratingmin = String.valueOf(show.getRating()/1000)+"k";
		else 
			ratingmin = String.valueOf(show.getRating());
		btnLike.setText(rating);
		btnDislike.setText(ratingmin);
		
	}
	
	/**
	 * Full redraw from the stored show; it runs after follow and fetch replies, and on errors when
	 * a show is already loaded.
	 */
	public void fillShow(){
		nameShow.setText(show.getSeriesName());
		String test = show.getActors().replace("|", ",");
		if (test.length() > 1)
			test = (String) test.subSequence(1, test.length() - 1);
		
		String urlreal ="";
		// With no poster the empty string is passed, so the image loader gets no banner URL.
		if (!show.getPoster().equals(""))
			urlreal = url + show.getPoster();
		
		imageLoader.DisplayImage(urlreal, posterShow);
		
		items = new ArrayList<CListArrayItem>();
		// One row per season from 1 to getSeasons(), so a count of 0 gives an empty list. Each
		// row's id is the season number as text, which theListListener sends on.
		for (int i=1; i <= show.getSeasons(); i++){
			items.add(new CListArrayItem("", getString(R.string.season_) + i, "", String.valueOf(i), "" ));
		}
		
		btnMoreInfo.setText(getString(R.string._info));
		// Follow and rating buttons are redrawn as in fillsubscribe and fillrate, which also
		// re-enables any button a pending request had disabled.
		btnSubscribe.setEnabled(true);
		if (show.getSubscribe() == true)
			btnSubscribe.setText(getString(R.string.unfollow));
		else
			btnSubscribe.setText(getString(R.string.follow));
		
		if (show.getOk() == true)
			btnLike.setEnabled(false);
		else
			btnLike.setEnabled(true);
		if (show.getKo() == true)
			btnDislike.setEnabled(false);
		else
			btnDislike.setEnabled(true);
		String rating;
		if (show.getRatingCount() > 999)
			rating = String.valueOf(show.getRatingCount()/1000)+"k";
		else 
			rating = String.valueOf(show.getRatingCount());
		String ratingmin;
		if (show.getRating() > 999)
			ratingmin = String.valueOf(show.getRating()/1000)+"k";
		else 
			ratingmin = String.valueOf(show.getRating());
		btnLike.setText(rating);
		btnDislike.setText(ratingmin);
		
		// A new adapter replaces the old one, so the list always matches the latest items.
		CListArraySeasonsAdapter adapter_seasons = new CListArraySeasonsAdapter(getActivity(), R.layout.single_seasons, items);
		listView.setAdapter(adapter_seasons);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
	}
	
	public void onSearch(View view) {
    	getActivity().onSearchRequested();
    }
	
}
