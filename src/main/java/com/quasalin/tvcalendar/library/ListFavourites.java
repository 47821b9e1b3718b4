/*
 * Shows the user's favourite episodes as a list grouped under date header rows. onStart finds the
 * views, creates a ResultWebservice receiver bound to this fragment and sends the FavouriteGET1
 * command through the hosting Main activity. The reply arrives in onReceiveResult, which stores
 * the CList_Episodes in episodes and rebuilds the whole list with fillListEpisodes. Tapping an
 * episode row looks that episode up in episodes and opens an Episode fragment. The scroll listener
 * sets the static scrolling flag, so rows skip image loading while the list moves and are redrawn
 * once it settles.
 */
package com.quasalin.tvcalendar.library;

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
import android.widget.AbsListView.OnScrollListener;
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
import java.util.Iterator;
import java.util.List;

public class ListFavourites extends Fragment implements ResultWebservice.Receiver, OnScrollListener, View.OnClickListener  {

	protected CList_Shows Shows;
	public ResultWebservice mReceiver;

	/**
	 * Result codes checked in onReceiveResult; RUNNING has no case there, so a reply with that
	 * code changes nothing.
	 */
	private final static int RUNNING = 0;
	private final static int FINISHED = 1;
	private final static int ERROR = 2;

	private String url = "http://www.tvbanners.example/banners/";
	private ImageButton plus;
	private RelativeLayout noFavDay;
	private LinearLayout fav_day;
	public ImageLoader imageLoader;
	Animation rotation;
	
	//	Adapter
	CListArrayAdapter adapter;
	
	/**
	 * Static, so this flag is shared by every ListFavourites instance; getView reads it to decide
	 * whether a row loads its image.
	 */
	private static boolean scrolling = false;
	private CList_Episodes episodes = null;
	private ListView EpisodesList = null;
	private Context context = null;
	ListView listView = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fav_list, container, false);
		return view;
	}
	
	/**
	 * Runs on every start, not only the first: the image loader, views, listeners and a fresh
	 * receiver are set up again, and the favourites are requested anew.
	 */
	public void onStart() {
		super.onStart();
		
		imageLoader = new ImageLoader(getActivity());
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		rotation.setRepeatCount(Animation.INFINITE);
		noFavDay = (RelativeLayout) getView().findViewById(R.id.empty);
		plus = (ImageButton) getView().findViewById(R.id.plus);
		fav_day = (LinearLayout) getView().findViewById(R.id.fav_day);
		// The fav_day block is hidden here and nothing in this class shows it again.
		fav_day.setVisibility(View.GONE);
		plus.setOnClickListener(this);

		listView = (ListView) getView().findViewById(R.id.list_fav);
		listView.setOnItemClickListener(theListListener);
		listView.setOnScrollListener(this);
		
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		
		// context must be set before any adapter is built, because CListArrayAdapter takes its
		// inflater from it.
		context = getActivity();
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

		int id = v.getId();
		// Only the plus button is given this listener, in onStart; it opens the activity's search.
		if (id == R.id.plus) {

			getActivity().onSearchRequested();							
		}
	}
	
	public void onSearch(View v) {

		getActivity().onSearchRequested();							
	}
	
	/**
	 * Header rows carry id "-1000" and are ignored. For an episode row, the id string is compared
	 * with every episode in episodes. If several match, the last one ends up in the bundle; if
	 * none match, Episode gets an empty bundle. The transaction goes on the back stack so Back
	 * returns to this list.
	 */
	public    ListView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			
			CListArrayItem item = adapter.getItem(position);
			if (!item.id.equals("-1000")) {
				String nid = item.id;
				
				Bundle contenedor = new Bundle();
				for (CEpisode epi : episodes) {
					if (nid.equals(epi.getId().toString()))
						contenedor.putParcelable("episode", epi);
				}
				Fragment newFragment = new Episode();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				newFragment.setArguments(contenedor);
				transaction.replace(R.id.content_frame, newFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	};
	
	/**
	 * The hosting activity must be a Main, since the request goes through Main.callWebservice; the
	 * reply returns to onReceiveResult tagged FavouriteGET1.
	 */
	public void GetEpisodesFav() {
		
		Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("command", "FavouriteGET1");
		
		((Main) getActivity()).callWebservice(intent);
	}
	
	/**
	 * Calendar.MONTH counts from 0, hence the +1. Month and day are padded to two digits, so month
	 * index 2 and day 5 give YEAR-03-05.
	 */
	public void GetEpisodesDate() {
		String month, day;

		Calendar c = Calendar.getInstance(); 

		if (c.get(Calendar.MONTH) + 1 < 10)
			month = "0" + (c.get(Calendar.MONTH) + 1);
		else
			month = String.valueOf(c.get(Calendar.MONTH) + 1);

		if (c.get(Calendar.DAY_OF_MONTH) < 10)
			day = "0" + c.get(Calendar.DAY_OF_MONTH);
		else
			day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));

		String date = c.get(Calendar.YEAR) + "-" + month + "-" + day;

		Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
		intent.putExtra("receiver", mReceiver);
		intent.putExtra("date", date);
		intent.putExtra("command", "GetEpisodesByDate");

		((Main) getActivity()).callWebservice(intent);
	}

    /**
     * Only FINISHED and ERROR are handled. The three list commands all replace episodes and
     * rebuild the list the same way. An IOException from fillListEpisodes is caught without
     * action, leaving whatever the list showed before.
     */
    @Override
	public void onReceiveResult(int resultCode, Bundle resultData) {

		String command = resultData.getString("command");

		// Manage response of the services
		switch (resultCode) {
		case FINISHED:
			
			// GetEpisodesByDate: Show episode by date
			if (command.equals("GetEpisodesByDate")) {

				episodes = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
				} catch (IOException e) {
				}
				
			// GetEpisodesBySeason: Show episode by season
			} else if (command.equals("GetEpisodesBySeason")) {

				episodes = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
				} catch (IOException e) {
				}
			
			// FavouriteGET1: Show episodes in favourite
			} else if (command.equals("FavouriteGET1")) {

				episodes = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
				} catch (IOException e) {
				}

			// Follow/Unfollow
			} else if (command.equals("FollowPOST")) {
				
				Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
				intent.putExtra("receiver", mReceiver);
				intent.putExtra("command", "FollowGET");
				((Main) getActivity()).callWebservice(intent);
				
			}

			// We notify the activity to stop animation
			((Main) getActivity()).setRefreshActionButtonState(false);
			break;

			case ERROR:
				// We notify the activity to stop animation
				((Main) getActivity()).setRefreshActionButtonState(false);

				// The service puts an ErrorClass under Intent.EXTRA_TEXT; its text is shown as a
				// long toast.
				ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT );
				Toast.makeText(context, error.getText(), Toast.LENGTH_LONG).show();

				break;
		}
	}
    
	// Fill the episodes in main interface
	public int fillListEpisodes(CList_Episodes lepisodes) throws IOException
	{
		CEpisode episode;
		String urlreal, title, idimg, month, date;
		ArrayList<String> values = new ArrayList<String>();
		Integer i=0;
		String airs = "";

		// A new adapter is built for each reply, so the list is replaced rather than appended to;
		// the method returns 1 in every case.
		adapter = new CListArrayAdapter();
		
		for (Iterator<CEpisode> iterator = lepisodes.iterator(); iterator.hasNext();) {
			episode = iterator.next();
			
			// month and date hold the zero-padded season and episode numbers. Season 3, episode 12
			// gives a title of "S03E12 " followed by the episode name.
			if ( episode.getSeasonNumber() < 10 )
				month = "0" + episode.getSeasonNumber();
			else
				month = String.valueOf(episode.getSeasonNumber());
			if ( episode.getEpisodeNumber() < 10 )
				date = "0" + episode.getEpisodeNumber();
			else
				date = String.valueOf(episode.getEpisodeNumber());
			title ="S" + month + "E" + date + " " + episode.getEpisodeName();

			// The poster name is preferred; when it is empty, the file name is appended to the
			// same base url instead.
			if (!episode.getPoster().equals(""))
				urlreal = url + episode.getPoster();
			else
				urlreal = url + episode.getFilename();
			
			String subtitulo = getString(R.string.nooverview);
			if (!episode.getOverview().equals(""))
					subtitulo = episode.getOverview();

			// Rating counts above 999 are shown in whole thousands by integer division, so 1530
			// becomes "1k" while 999 stays "999". The text goes into the item's idimg slot, which
			// getView reads as the like count.
			if (episode.getRatingCount() > 999)
				idimg = String.valueOf(episode.getRatingCount()/1000) + "k";
			else
				idimg = String.valueOf(episode.getRatingCount());
			
			// Date header row, marked with id "-1000"
			if (!episode.getFirstAired().equals(airs)) {
				
				// A header is added whenever the air date differs from the previous episode's, so
				// grouping depends on the reply's order: dates A, A, B, A give three headers. airs
				// starts empty, so the first episode gets a header unless its own air date is
				// empty. The header keeps its formatted date in idimg.
				String[] datea = getResources().getStringArray(R.array.months);	
				adapter.addItem(new CListArrayItem("","","", "-1000", Utils.getDate(episode.getFirstAired(), datea)));
				airs = episode.getFirstAired();
			}
			
			String id = String.valueOf(episode.getId());
			adapter.addItem(new CListArrayItem(urlreal,title,subtitulo, id, idimg));
			
			i++;
		}
		
		// The empty panel follows the number of episodes in the reply, not the row count, which
		// also includes headers.
		if (lepisodes.isEmpty())
			noFavDay.setVisibility(View.VISIBLE);
		else
			noFavDay.setVisibility(View.GONE);
		
		// Filling the adapter
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		EpisodesList = listView;

		return 1;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

		// lastItem is one past the last visible position. scrolling is set only while the list is
		// moving, is past its first row and lastItem stays within the count. Any other state
		// clears it and redraws the rows, so images skipped during the move get loaded.
		final int lastItem = view.getFirstVisiblePosition() + view.getChildCount();

		// adapter is null until the first reply has been filled in; scroll events before that do
		// nothing.
		if (adapter != null) {
			// is scrolling
	        if ((scrollState != OnScrollListener.SCROLL_STATE_IDLE) &&
	        		 (lastItem <= adapter.getCount()) && (view.getFirstVisiblePosition() != 0) )
	        	scrolling = true;
	        // is not scrolling
	        else {
	            scrolling = false;

	            adapter.notifyDataSetChanged();
	        }
		}
	}
	
	/**
	 * imageLoader is created in onStart, so this needs onStart to have run.
	 */
	public void freeMem() {
		imageLoader.clear();
	}
	
	/**
	 * Holds header and episode rows in one list, with id "-1000" marking a header. A
	 * getViewTypeCount of 2 lets the ListView recycle each kind of row only into a row of the same
	 * kind.
	 */
	public class CListArrayAdapter extends BaseAdapter {

		private List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		
		/**
		 * Taken from the fragment's context field at the moment the adapter is created.
		 */
		private LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			// Returns the first index holding an item equal to the one at position, which is
			// position itself unless an equal item sits earlier.
			return items.indexOf(items.get(position));
		}
		
		@Override
		public int getViewTypeCount() {
			
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			
			int typeItem = 0;
			CListArrayItem item = items.get(position);
			if (item.id.equals("-1000"))
				typeItem = 0;
			else
				typeItem = 1;
			
			return typeItem;	
		}

		/**
		 * Each add notifies observers. During fillListEpisodes the adapter is not yet attached, so
		 * the list sees every row when setAdapter is called.
		 */
		public void addItem(CListArrayItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    View view = convertView;
		    CListArrayItem item = items.get(position);
		    int type = getItemViewType(position);
		    
		    // The item is stored as the view's tag only when the view is first inflated. The
		    // fields below are rebound on every call, whether the view is recycled or not.
		    if (convertView == null) { // If it's not recycled, initialize some attributes
		    	
		    	if (type == 0)
		    		view = inflater.inflate(R.layout.date, null);
		    	else
		    		view = inflater.inflate(R.layout.single_episode, null);

		    	view.setTag(item);
		    }
		    
		    if (type == 1) {
			    // Row widgets are found by their tags inside the inflated layout. While scrolling,
			    // or when the row has no image url, the loader is given an empty url instead.
			    ImageView imageView = (ImageView) view.findViewWithTag("imgoffer");
	    		if (!scrolling && !item.imgoffer.equals(""))
	    			imageLoader.DisplayImage(item.imgoffer, imageView);
	    		else imageLoader.DisplayImage("", imageView);
	
			    TextView titleView = (TextView) view.findViewWithTag("title");
			    titleView.setText(item.title);
			    
			    TextView subtituloView = (TextView) view.findViewWithTag("subtitulo");
			    subtituloView.setText(item.subtitulo);
	
			    TextView dateView = (TextView) view.findViewWithTag("date");
				
				// idimg holds the like count as text. Exactly "1" takes the singular phrase;
				// anything else, including "1k", takes the plural.
				if (item.idimg.equals("1")) {
					dateView.setText(getString(R.string.a) + item.idimg + 
							getString(R.string.sing_people_like_this));
				}	
				else {
					dateView.setText(getString(R.string.a) + item.idimg+ 
							getString(R.string._people_like_this));
				}
		    } else {
		    	// Header rows show the formatted date kept in idimg.
		    	TextView episodedateView = (TextView) view.findViewWithTag("episodedate");
		    	episodedateView.setText(item.idimg);
		    }
		    return view;
		}
	}
}
