/*
 * Shows the user's favourite-show episodes as a list, with a date header above each run of
 * episodes. onStart finds the views and creates a fresh receiver, then GetEpisodesFav sends a
 * "FavouriteGET1" request through the hosting Main activity. The reply arrives in onReceiveResult,
 * which passes the episode list to fillListEpisodes; that method builds a new CListArrayAdapter
 * from it. The adapter mixes header rows, marked by id "-1000", with episode rows. Tapping an
 * episode row looks it up in the stored episodes field and opens an Episode fragment. The static
 * scrolling flag, set by the scroll listener, holds back poster loading while the list moves.
 */
package com.quasalin.tvcalendar;

import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.Episode;
import com.quasalin.tvcalendar.library.classes.CEpisode;
import com.quasalin.tvcalendar.library.classes.CListArrayItem;
import com.quasalin.tvcalendar.library.classes.CList_Episodes;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.library.classes.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListFavourites extends Fragment implements ResultWebservice.Receiver, AbsListView.OnScrollListener,
		View.OnClickListener {
	
	/**
	 * These are compared with resultCode in onReceiveResult; any other code falls to the default
	 * branch and is ignored.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	
	public ImageLoader imageLoader;
	
	/**
	 * fillListEpisodes appends either the episode's poster or its file name to this base to form
	 * each image address.
	 */
	private String url = "http://www.media.example/banners/";
	protected CList_Shows Shows;
	/**
	 * Holds the last list received. The item click listener searches it by id, so it has to
	 * describe the same episodes as the adapter on screen.
	 */
	private CList_Episodes episodes = null;
	private ListView EpisodesList = null;
	private Context context = null;
	/**
	 * Static, so every instance of this fragment shares it. onScrollStateChanged sets it and
	 * getView reads it to skip poster loading during a scroll.
	 */
	private static boolean scrolling = false;
	CListArrayAdapter adapter;
	Animation rotation;
	private RelativeLayout noFavDay;
	private LinearLayout fav_day;
	private ImageButton plus;
	/**
	 * Rebuilt in each onStart and put into every request intent as "receiver", so replies come
	 * back to onReceiveResult.
	 */
	public ResultWebservice mReceiver;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fav_list, container, false);
	    return v;
	}
	
	ListView listView = null;
	
	public void onStart() {
		super.onStart();
		
		imageLoader = new ImageLoader(getActivity());
		
		//configurar la animación de carga
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        rotation.setRepeatCount(Animation.INFINITE);
        
        noFavDay = (RelativeLayout) getView().findViewById(R.id.empty);
        plus = (ImageButton) getView().findViewById(R.id.plus);
        fav_day = (LinearLayout) getView().findViewById(R.id.fav_day);
        fav_day.setVisibility(View.GONE);
        plus.setOnClickListener(this);
        
		listView = (ListView) getView().findViewById(R.id.list_fav);
		listView.setOnItemClickListener(theListListener);
		listView.setOnScrollListener(this);
		
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		
		context = getActivity();
		// Runs last because GetEpisodesFav puts both mReceiver and context into the intent; both
		// are set above.
		GetEpisodesFav();
	}

	@Override
	public void onStop() {
		super.onStop();
		// A reply that comes after the screen has gone is dropped; onStart asks again.
		mReceiver.setReceiver(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.plus)
			getActivity().onSearchRequested();
	}
	
	public void onSearch(View v) {
        getActivity().onSearchRequested();
    }
	
	public void GetEpisodesFav()	{
	     
		// The request goes through Main.callWebservice. The "command" extra comes back in the
		// reply and selects the branch in onReceiveResult.
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				Webservice.class);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("command", "FavouriteGET1");
		((Main) getActivity()).callWebservice(intent);
	}
	
	/**
	 * Builds today's date as year-month-day, padding month and day to two digits. For example, day
	 * 7 becomes "07" and Calendar.MONTH value 2 becomes "03".
	 */
	public void GetEpisodesDate()	{
	     
		Calendar c = Calendar.getInstance(); 
		String month;
		// Calendar.MONTH counts from 0, so 1 is added before padding.
		if ((c.get(Calendar.MONTH)+1) < 10)
			month = "0"+(c.get(Calendar.MONTH)+1);
		else
			month = String.valueOf((c.get(Calendar.MONTH)+1));
		
		String day;
		if ((c.get(Calendar.DAY_OF_MONTH)) < 10)
			day = "0"+(c.get(Calendar.DAY_OF_MONTH));
		else
			day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				
		String date = c.get(Calendar.YEAR)+"-"+month+"-"+day;
		
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
				Webservice.class);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("date", date);
		intent.putExtra("command", "GetEpisodesByDate");
		((Main) getActivity()).callWebservice(intent);
	}
	/**
	 * ERROR clears the refresh indicator and shows the server's message. FINISHED dispatches on
	 * the echoed command, and the three episode commands are handled the same way.
	 */
	public void onReceiveResult(int resultCode, Bundle resultData) {
		
		String command = resultData.getString("command");
		
		switch (resultCode) {
		case RUNNING:
			
	    	break;
	    	
		case ERROR:
			((Main) getActivity()).setRefreshActionButtonState(false);
            // The error details arrive as a parcelable ErrorClass under Intent.EXTRA_TEXT.
            ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
            Toast.makeText(context, error.getText(), Toast.LENGTH_LONG).show();
			
		break;
			
		case FINISHED:
			if (command.equals("GetEpisodesByDate")) {
							
				episodes  = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
					  
				} catch (IOException e) {
				}
				
			}
			else if (command.equals("GetEpisodesBySeason")) {
				
				episodes  = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
					  
				} catch (IOException e) {
				}
			}
			else if (command.equals("FavouriteGET1")) {
				
				episodes  = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
					  
				} catch (IOException e) {
				}
				
			}
			else if (command.equals("FollowPOST")) {
				
				// A finished FollowPOST is followed by a FollowGET request on the same receiver.
				// No branch matches FollowGET, so its reply only clears the refresh indicator
				// below.
				Intent intent = new Intent(Intent.ACTION_SYNC, null, context,
												Webservice.class);
				intent.putExtra("receiver", mReceiver);
				intent.putExtra("command","FollowGET");
				((Main) getActivity()).callWebservice(intent);
			}	
			((Main) getActivity()).setRefreshActionButtonState(false);
			break;
		default:
			break;
		}
	}
    
    /**
     * Builds a brand-new adapter on each call and returns 1. A header is inserted whenever an
     * episode's air date differs from the previous episode's. Equal dates therefore share one
     * header only when they sit next to each other in the input.
     */
    public int fillListEpisodes(CList_Episodes lepisodes) throws IOException
	{					
    	Integer i = 0;
		String airs = "";
        adapter = new CListArrayAdapter();
		//Obtenemos la información que nos facilita la API
        for (CEpisode episode : lepisodes) {
        	
        	String numberS = "";
        	String numberE = "";
        	// Season and episode numbers are padded to two digits, so season 3, episode 12 gives
        	// the title "S03E12 " followed by the episode name.
        	if (episode.getSeasonNumber() < 10)
        		numberS = "0"+episode.getSeasonNumber();
        	else 
        		numberS = String.valueOf(episode.getSeasonNumber());
        	if (episode.getEpisodeNumber() < 10)
        		numberE = "0"+episode.getEpisodeNumber();
        	else
        		numberE = String.valueOf(episode.getEpisodeNumber());
        	String title = "S" + numberS + "E" + numberE+" "+  episode.getEpisodeName();
        	
        	String urlreal;
        	// The poster is used when present; otherwise the file name is used.
        	if (!episode.getPoster().equals(""))
        		urlreal = url + episode.getPoster();
        	else
        		urlreal = url + episode.getFilename(); 
        	String subtitulo = getString(R.string.nooverview);
        	if (!episode.getOverview().equals(""))
        		subtitulo = episode.getOverview();
        	String rating;
        	// Counts above 999 are shown in thousands with integer division, so 1500 becomes "1k"
        	// and 999 stays "999".
        	if (episode.getRatingCount()>999)
        		rating = String.valueOf(episode.getRatingCount()/1000)+"k";
        	else
        		rating = String.valueOf(episode.getRatingCount());
        	
    		if (!episode.getFirstAired().equals(airs)) {
    			String[] datea = getResources().getStringArray(R.array.months);
    			// A header row carries id "-1000" and puts the formatted date in the last field.
    			// In episode rows that same field carries the rating, and getView reads it
    			// accordingly for each row type.
    			adapter.addItem(new CListArrayItem("", "", "", "-1000", Utils.getDate(episode.getFirstAired(),datea)));
    			airs = episode.getFirstAired();
    		}
    		
    		String id = String.valueOf(episode.getId());
        	adapter.addItem(new CListArrayItem(urlreal, title, subtitulo, id, rating));
        	
        			
    		i ++;
        }    	
    	
        // The empty view shows only when no episodes came back.
        if (lepisodes.isEmpty()) {
        	noFavDay.setVisibility(View.VISIBLE);
        }
        else {
        	noFavDay.setVisibility(View.GONE);
        }
        
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        listView.setScrollingCacheEnabled(false);
        
        EpisodesList = listView;
        
		return 1;
	}
	
	//Declaramos un Listener para el listView
	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {	
			// Positions map straight onto adapter items, header rows included. The "-1000" check
			// makes taps on headers do nothing.
			CListArrayItem item = adapter.getItem(position);
			
			if (!item.id.equals("-1000")) {
			
				String nid = item.id;
				
				Bundle contenedor = new Bundle();
			     
			    // This is a linear search that compares ids as strings, and the last match wins.
			    // If nothing matches, the bundle has no "episode" and Episode still opens.
			    for (CEpisode epi : episodes) {
	        		if (nid.equals(epi.getId().toString())) {	       			
	        			contenedor.putParcelable("episode", epi);
	        		}
	        	}
				
				Fragment newFragment = new Episode();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
				newFragment.setArguments(contenedor);
				// Replace whatever is in the fragment_container view with this fragment,
				// and add the transaction to the back stack so the user can navigate back
				transaction.replace(R.id.content_frame, newFragment);
				// Adding the transaction to the back stack lets Back return to this list.
				transaction.addToBackStack(null);
	
				// Commit the transaction
				transaction.commit();
			}
        }
	};
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
						int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The flag turns on only while the list is moving and its first visible row is not row 0.
		// Otherwise it turns off, and notifyDataSetChanged makes getView run again so posters
		// skipped during the scroll get loaded.
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		
		if (adapter != null) {
			if (scrollState != SCROLL_STATE_IDLE && (first+count) <= adapter.getCount() && first != 0) {
				scrolling = true;
			} else {
				scrolling = false;
				adapter.notifyDataSetChanged();
			}
		}
	}

	public class CListArrayAdapter extends BaseAdapter
	{
		private List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		/**
		 * The inflater comes from the context field, so the adapter has to be built after onStart
		 * has set context.
		 */
		private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public CListArrayItem getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return items.indexOf(getItem(position));
		}
		
		@Override
		public int getViewTypeCount() {
			// There are two row types: 0 for date headers and 1 for episodes. ListView recycles
			// views per type, so a convertView always has the layout that matches its row type.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			CListArrayItem item = items.get(position);
            return item.id.equals("-1000") ? 0 : 1;
		}
		
		/**
		 * Each add notifies the list, so a fill with n rows sends n notifications before the
		 * adapter is attached.
		 */
		public void addItem(final CListArrayItem item) {
			items.add(item);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CListArrayItem item = items.get(position);
			int type = getItemViewType(position);
			
			if (convertView == null) {
				if (type==0) {
					view = inflater.inflate(R.layout.date, null);
				} else {
					view = inflater.inflate(R.layout.single_episode, null);
				}
				view.setTag(item);
			}

			if (type == 1) {
				ImageView imageView = (ImageView) view.findViewWithTag("imgoffer");
				// While scrolling, or when the row has no image address, an empty URL is passed in
				// place of the poster address.
				if (!scrolling && !item.imgoffer.equals(""))
					imageLoader.DisplayImage(item.imgoffer, imageView);
				else {
					imageLoader.DisplayImage("", imageView);
				}
				
				TextView titleView = (TextView) view.findViewWithTag("title");
				titleView.setText(item.title);
				
				TextView subtitleView = (TextView) view.findViewWithTag("subtitulo");
				subtitleView.setText(item.subtitulo);
				
				TextView dateView = (TextView) view.findViewWithTag("date");
				// idimg holds the rating text here. Exactly "1" picks the singular string and any
				// other value picks the plural one.
				if (item.idimg.equals("1"))
					dateView.setText(getString(R.string.a) + item.idimg + getString(R.string.sing_people_like_this));
				else
					dateView.setText(getString(R.string.a) + item.idimg + getString(R.string._people_like_this));
		
			} else {
				TextView episodeDateView = (TextView) view.findViewWithTag("episodedate");
				episodeDateView.setText(item.idimg);
			}
			
			return view;
		}
	}
}
