/*
 * Shows the episodes of one season of a series in a list. onStart reads the season, series name
 * and series id from the fragment arguments, sets up the list and a result receiver, and asks the
 * host Main activity to run the Webservice with command "EpisodeGET2". Replies come back through
 * onReceiveResult, which stores the parcelled episode list in the episodes field and hands it to
 * fillListEpisodes to build row items and a new adapter. Tapping a row finds the matching episode
 * by id and opens it in an Episode fragment on the back stack. A static scrolling flag, set in
 * onScrollStateChanged, makes the adapter skip image loading while the list moves.
 */
package com.quasalin.tvcalendar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListEpisodes extends Fragment implements ResultWebservice.Receiver, AbsListView.OnScrollListener{

	/**
	 * Values compared with resultCode in onReceiveResult; any other code matches no case and is
	 * ignored.
	 */
	private static final int RUNNING = 0, FINISHED = 1, ERROR = 2;
	public ImageLoader imageLoader;
	public ResultWebservice mReceiver;
	/**
	 * Base URL: each row's image URL is this string followed by the episode's filename.
	 */
	private String url = "http://shows.example/banners/";
	Animation rotation;
	private RelativeLayout noFavDay;
	
	private TextView episodesTitle;
	
	/**
	 * Season number from the "season" argument, shown in the title after the series name.
	 */
	private String nid;
	private String seriesName;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.episode_list, container, false);
    }
 
    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
        
        imageLoader=new ImageLoader(this.getActivity());
		listView=(ListView) this.getView().findViewById(R.id.list);
		listView.setOnItemClickListener(theListListener);
		listView.setOnScrollListener(this);
		// A new receiver is made on each start; onStop detaches it, so only requests sent after
		// this start can reach onReceiveResult.
		mReceiver =  new ResultWebservice(new Handler());
		mReceiver.setReceiver( this);
		noFavDay = (RelativeLayout) this.getView().findViewById(R.id.empty);
		
		rotation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate);
		rotation.setRepeatCount(Animation.INFINITE);
		episodesTitle = (TextView) this.getView().findViewById(R.id.episodesTitle);
		context = this.getActivity();
		
		// The arguments must carry "season", "seriesName" and "seriesId". The request is sent on
		// every start, so coming back from the back stack fetches the season again.
		Bundle contenedor = this.getArguments();
		nid = contenedor.getString("season");
		seriesName = contenedor.getString("seriesName");
		String seriesId = contenedor.getString("seriesId");
		
		GetEpisodesSeason(nid, seriesId);
		
    }

    @Override
    public void onStop() {
        super.onStop();
        // A reply that comes after the screen has gone is dropped; onStart asks again.
        mReceiver.setReceiver(null);
    }
    
     public void onSearch(View view) {
    	this.getActivity().onSearchRequested();
     }
     
     public void onHelp(View view) {   
    	 	final Dialog miso = new Dialog(this.getActivity());
			miso.setContentView(R.layout.help_listepisodes);
			miso.setTitle(getString(R.string.help_episodes_by_season));
			
			Button dialog_btn = (Button) miso.findViewById(R.id.buttonOk);
			dialog_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miso.dismiss();
				}
			});
			
					
			miso.show();
     }
     
    /**
     * Builds an ACTION_SYNC intent for the Webservice with command "EpisodeGET2", the season and
     * the series id, plus the receiver for the reply. The host activity must be Main, because it
     * is cast to run the call.
     */
    public void GetEpisodesSeason(String nid, String seriesId) {
	    Intent intent = new Intent(Intent.ACTION_SYNC, null, this.getActivity(), Webservice.class);
	    intent.putExtra("receiver", mReceiver);
	    intent.putExtra("command", "EpisodeGET2");
	    intent.putExtra("season", nid);
	    intent.putExtra("seriesId", seriesId);
	    ((Main) this.getActivity()).callWebservice(intent);	
    }
    
    public void GetEpisodesDate(){
    	// Requests all episodes airing today
    	Calendar c = Calendar.getInstance();
	    String month, day;
	    
	    
	    // Calendar months start at 0, hence the +1. Month index 2 becomes "03" and day 5 becomes
	    // "05", giving year-03-05.
	    if((c.get(Calendar.MONTH)+1)<10)month = "0"+(c.get(Calendar.MONTH)+1);
	    else month = String.valueOf(c.get(Calendar.MONTH)+1);
		
	    if(c.get(Calendar.DATE)<10)day = "0"+c.get(Calendar.DATE);
		else day = String.valueOf(c.get(Calendar.DATE));
		
		String date = c.get(Calendar.YEAR)+"-"+month+"-"+day;
		
	    Intent intent = new Intent(Intent.ACTION_SYNC, null, this.getActivity(), Webservice.class);
	    intent.putExtra("receiver", mReceiver);
	    intent.putExtra("date", date);
	    intent.putExtra("command", "GetEpisodesByDate");
	    ((Main) this.getActivity()).callWebservice(intent);	
    }
    
    /**
     * Support-library callback: it hands the menu to the one-argument overload, which inflates
     * main_menu through the activity's inflater and not the one passed in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        onCreateOptionsMenu(menu);
    }

    public boolean onCreateOptionsMenu(Menu menu) 
	{
        this.getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

	/**
	 * search_record opens the system search (any exception is logged under the tag "ERROR!"),
	 * goSettings starts the Settings activity, and all other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		
		int id = item.getItemId();
		if(id == R.id.search_record)
		{
			try{
				this.getActivity().onSearchRequested();
			} catch (Exception e) { Log.d("ERROR!", e.getMessage()); }
		}
		else if (id == R.id.goSettings) {
			Intent recordIntent = new Intent(this.getActivity(), com.quasalin.tvcalendar.library.Settings.class);
			startActivity(recordIntent);
		}
		else 
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * RUNNING does nothing. FINISHED with any of the three episode commands stores the list and
	 * rebuilds the rows, and every FINISHED reply resets the refresh button. ERROR resets it too
	 * and toasts the ErrorClass text from EXTRA_TEXT.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		ErrorClass error;
		String command = resultData.getString("command");
		switch (resultCode) {
		case RUNNING:
			break;
		case FINISHED:
			if(command.equals("GetEpisodesByDate"))
			{
				// Kept in the episodes field because the click listener searches it for the full
				// episode of the tapped row.
				episodes = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
				} catch (IOException e) {
				}
			}
			else if(command.equals("EpisodeGET2"))
			{
				episodes = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
				} catch (IOException e) {
				}
			}
			else if(command.equals("FavouriteGET1"))
			{
				episodes = resultData.getParcelable("result");
				try {
					fillListEpisodes(episodes);
				} catch (IOException e) {
				}
			}
			((Main) this.getActivity()).setRefreshActionButtonState(false);
			break;
		case ERROR:
			
			((Main) this.getActivity()).setRefreshActionButtonState(false);
			//handle the error;
			error = resultData.getParcelable(Intent.EXTRA_TEXT);
			Toast.makeText(this.getActivity(), error.getText(), Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	
	/******************************************************************************************/
	private CList_Episodes episodes = null;
	protected CList_Shows Shows;
	private ListView EpisodesList = null;
	private Context context = null;
	ListView listView = null;
	/**
	 * Row items in list order; onItemClick indexes this list with the tapped position.
	 */
	private List<CListArrayItem> MyOffers;
	CListArrayEpisodeSeasonAdapter adapter;
	
	/**
	 * Turns each episode into a row item, sets the title, swaps in a new adapter and toggles the
	 * empty panel. It always returns 1.
	 */
	public int fillListEpisodes(CList_Episodes lepisodes) throws IOException {
		
		List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		Integer i  = 0;
		
		for (CEpisode episode : lepisodes) {
			String seasonNum, episodeNum;
			
			// Season and episode numbers under 10 get a leading zero: season 3, episode 12 gives
			// "S03E12 " followed by the episode name.
			if(episode.getSeasonNumber()<10) seasonNum = "0"+episode.getSeasonNumber();
			else seasonNum = String.valueOf(episode.getSeasonNumber());
			
			if(episode.getEpisodeNumber()<10) episodeNum = "0"+episode.getEpisodeNumber();
			else episodeNum = String.valueOf(episode.getEpisodeNumber());
			
			String title = "S" + seasonNum + "E" + episodeNum + " " +  episode.getEpisodeName();
			
			String urlreal = this.url + episode.getFilename();
			
			// An empty overview is replaced by the nooverview string.
			String subtitulo = getString(R.string.nooverview);
			if(!episode.getOverview().equals(""))
				subtitulo = episode.getOverview();
			
			String id = String.valueOf(episode.getId());
			
			items.add(new CListArrayItem(urlreal, title, subtitulo, id, episode.getFirstAired()));
			i++;
		}
		MyOffers = items;
		
		// Header text: the series name, then the _season_ string, then the season number from the
		// arguments.
		episodesTitle.setText(seriesName + getString(R.string._season_) + nid);
		
		adapter = new CListArrayEpisodeSeasonAdapter(this.context, R.layout.single_episode_season, MyOffers);

		// The empty panel is shown only when the reply held no episodes; otherwise it is hidden.
		if(lepisodes.isEmpty())
			noFavDay.setVisibility(View.VISIBLE);
		else
			noFavDay.setVisibility(View.GONE);
			
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		
		EpisodesList = listView;
		
		return 1;
	}
	/**
	 * Takes the item at the tapped position and loops over every episode, putting the one whose id
	 * string equals the item id under "episode". If several match, the last one wins; if none
	 * match, the bundle has no episode. The Episode fragment then replaces content_frame and goes
	 * on the back stack, so Back returns to this list.
	 */
	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			CListArrayItem item = MyOffers.get(position);
			
			String nid = item.id;
			
			Bundle contenedor = new Bundle();
			for (CEpisode epi : episodes) {
				if(nid.equals(epi.getId().toString())){
					contenedor.putParcelable("episode", epi);
				}
			}
			Fragment newFragment = new Episode();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
            newFragment.setArguments(contenedor);
            transaction.replace(R.id.content_frame, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
		}
	};
	
	// While the list is being scrolled, item images are not loaded
	private static boolean scrolling = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	

	/**
	 * Clears the flag and rebinds the rows when the list is idle, at the top, or when the visible
	 * rows reach past the end. With 20 rows, first visible 15 and 6 children, 21 > 20, so it is
	 * cleared. In every other state the flag is set, and getView skips images.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		
		int firstVisible = view.getFirstVisiblePosition();
		int visibleCount = view.getChildCount();
		// Scroll events can arrive before the first reply has created an adapter.
		if(adapter == null) return;
		
		if((scrollState == SCROLL_STATE_IDLE) || (firstVisible + visibleCount > adapter.getCount()) || (firstVisible == 0)){
			scrolling = false;
			// Rebinding calls getView again for the visible rows, which now load the images
			// skipped during the scroll.
			adapter.notifyDataSetChanged();
		}
		else{
			scrolling = true;
		}
		
	}
	
    /**
     * Holds its own reference to the item list and binds rows from single_episode_season. It finds
     * the row views by the tags "imgoffer", "title" and "subtitulo".
     */
    public class CListArrayEpisodeSeasonAdapter extends ArrayAdapter<CListArrayItem>{

        private int layoutID;
        private List<CListArrayItem> items;
        private LayoutInflater inflater;

        public CListArrayEpisodeSeasonAdapter(Context context, int layoutID, List<CListArrayItem> items){
            super(context, layoutID, items);
            this.layoutID = layoutID;
            this.items = items;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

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
            // Returns the index of the first element equal to the one at position. That is the
            // position itself unless an earlier element is equal to it.
            return items.indexOf(items.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            // Recycled rows are reused as they are; otherwise a new row is inflated.
            if(convertView != null){
                view = convertView;
            } else {
                inflater.inflate(layoutID, null);
                view = inflater.inflate(R.layout.single_episode_season, null);
            }

            CListArrayItem item = items.get(position);

            
            ImageView blau = (ImageView) view.findViewWithTag("imgoffer");
          
            // An image is requested only when the list is not scrolling and the row has an image
            // URL; otherwise the loader is passed an empty string.
            if(!scrolling && !item.imgoffer.equals(""))
            	imageLoader.DisplayImage(item.imgoffer,blau);
            else
            	imageLoader.DisplayImage("",blau);

            TextView titulo = (TextView) view.findViewWithTag("title");
            titulo.setText(item.title);
            
            TextView subtitulo = (TextView) view.findViewWithTag("subtitulo");
            subtitulo.setText(item.subtitulo);

			return view;
        }
    }	

}
