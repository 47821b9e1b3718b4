/*
 * A Fragment that lists the episodes of one season of a series and opens an episode when its row
 * is tapped. onStart wires up the list, reads the "season", "seriesName" and "seriesId" arguments,
 * and sends an "EpisodeGET2" request through the host Main activity. The reply arrives in
 * onReceiveResult, which stores the episode list and hands it to fillListEpisodes. That method
 * turns each episode into a row item and installs a new adapter on the list. The static scrolling
 * flag, set by onScrollStateChanged, tells the adapter's getView whether to load images or show a
 * blank one.
 */
package com.quasalin.tvcalendar.library;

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

/**
 * Acts as its own web-service receiver and scroll listener. Both are registered in onStart.
 */
public class ListEpisodes extends Fragment implements ResultWebservice.Receiver,
AbsListView.OnScrollListener {
	/**
	 * Rows now on screen, replaced by each fillListEpisodes call. onItemClick indexes it by list
	 * position, which matches because the adapter is built from this same list.
	 */
	private List<CListArrayItem> MyOffers;
	CListArrayEpisodeSeasonAdapter adapter;	
	public ResultWebservice mReceiver;
	private TextView episodesTitle;
	protected CList_Shows Shows;
	
	/**
	 * Result codes that onReceiveResult switches on. RUNNING is ignored.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	
	private String nid;
	private String seriesName;
	
    public ImageLoader imageLoader; 
	/**
	 * Prefix joined to each episode's filename to form the image URL.
	 */
	private String url="http://images.example/banners/";
    /**
     * Static, so it is shared by every instance of this class. While true, getView passes an empty
     * URL to the image loader instead of the row's image.
     */
    private static boolean scrolling=false;
    /**
     * Last episode list received. onItemClick searches it for the tapped row's id.
     */
    private CList_Episodes episodes = null;
    private ListView EpisodesList = null;
    private Context context = null;
    private RelativeLayout noFavDay;
    ListView listView=null;
    Animation rotation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.episode_list, container, false);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
        // A fresh image loader is made on each onStart. freeMem relies on it, so freeMem must not
        // run before onStart.
        imageLoader=new ImageLoader(getActivity());
        	listView=(ListView) getView().findViewById(R.id.list);
	        listView.setOnItemClickListener(theListListener);  
	        listView.setOnScrollListener(this); 	
			// new Handler() binds to the looper of the calling thread, which is the main thread
			// here because onStart runs there.
			mReceiver = new ResultWebservice(new Handler());
			mReceiver.setReceiver(this);
			noFavDay=(RelativeLayout) getView().findViewById(R.id.empty);
			rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
			rotation.setRepeatCount(Animation.INFINITE);
			episodesTitle=(TextView) getView().findViewById(R.id.episodesTitle);
			context=getActivity();
			// Precondition: the arguments bundle must exist and hold "season", "seriesName" and
			// "seriesId". Otherwise the next lines fail or carry nulls into the request and the
			// header.
			Bundle contenedor = getArguments();
	 		nid=contenedor.getString("season");
	 		seriesName=contenedor.getString("seriesName"); 
	 		String seriesId=contenedor.getString("seriesId");
	        // Runs on every onStart, so coming back to this screen fetches the season again.
	        GetEpisodesSeason(nid,seriesId);	        
    }

    @Override
    public void onStop() {
        super.onStop();
        // A reply that comes after the screen has gone is dropped; onStart asks again.
        mReceiver.setReceiver(null);
    }

	public void onSearch(View v){
 		getActivity().onSearchRequested();
 	}
	
	public void onHelp(View v){
		final Dialog miso=new Dialog(getActivity());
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
     * Packs the receiver, the command "EpisodeGET2", the season and the series id into a sync
     * Intent, then passes it to the host. The host activity must be a Main. The reply is matched
     * in onReceiveResult by its "command" value.
     */
    public void GetEpisodesSeason(String nid, String seriesId){
    	 Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), Webservice.class);
		 intent.putExtra("receiver", mReceiver);
		 intent.putExtra("command","EpisodeGET2");
		 intent.putExtra("season", nid);
		 intent.putExtra("seriesId", seriesId);
		 
		((Main) getActivity()).callWebservice(intent);
    }
    /**
     * Builds the current local date as year-month-day with zero padding. Calendar.MONTH is
     * zero-based, so index 2 becomes "03", and day 7 becomes "07". The date is sent with the
     * "GetEpisodesByDate" command.
     */
    public void GetEpisodesDate(){
		 Calendar c=Calendar.getInstance();

		 String month=null;
		 if (c.get(Calendar.MONTH)+1<10){
			 month="0"+(c.get(Calendar.MONTH)+1);
		 }else{
			 month=String.valueOf(c.get(Calendar.MONTH)+1);
		 }
		 String day=null;
		 if (c.get(Calendar.DATE)<10){
			 day="0"+(c.get(Calendar.DATE));
		 }else{
			 day=String.valueOf(c.get(Calendar.DATE));
		 }
		 String date=String.valueOf(c.get(Calendar.YEAR))+"-"+month+"-"+day;
		 Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), Webservice.class);
		 intent.putExtra("receiver", mReceiver);
		 intent.putExtra("date", date); 
		 intent.putExtra("command","GetEpisodesByDate");

		((Main) getActivity()).callWebservice(intent);
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ignores the inflater passed in and uses the one-argument overload, which inflates with
        // the activity's own inflater.
        onCreateOptionsMenu(menu);
    }

/**
 * Adds main_menu's items to the given menu and always returns true. Here it is reached only
 * through the override above.
 */
public boolean onCreateOptionsMenu (Menu menu) 
	{
			//Para el menu
			MenuInflater inflater = getActivity().getMenuInflater();
	        inflater.inflate(R.menu.main_menu, menu);
	        
	        return true;
	}  
	
   @Override   
   public boolean onOptionsItemSelected(MenuItem item) {
       // Handle item selection
	   boolean cumple=true;
	   
	   int id = item.getItemId();
	    
	    // Search exceptions are logged and the item still counts as handled.
	    if (id == R.id.search_record){
	    	try {
	    		getActivity().onSearchRequested();
	    	}catch(Exception e){
	    		Log.d("ERROR!",e.getMessage());
	    	}
	    }
	    else if (id == R.id.goSettings) {
	       Intent recordIntent = new Intent(getActivity(), Settings.class);
	       startActivity(recordIntent);
	    }
	    else{
	    	// Any other item id is left to the base Fragment, whose result is returned.
	    	cumple=super.onOptionsItemSelected(item);
	    }
	    
	    return cumple;
	}
    
	
	/**
	 * Opens the Episode fragment for the tapped row, passing the matching CEpisode under
	 * "episode".
	 */
	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			CListArrayItem item=MyOffers.get(position);
			String nid=item.id;			
			Bundle contenedor = new Bundle(); 
	        // Linear scan comparing ids as strings. With no match the bundle has no "episode".
	        // With several matches the last one wins, because putParcelable overwrites.
	        for (CEpisode epi : episodes) {
	        	if (nid.equals(epi.getId().toString()))
	        		contenedor.putParcelable("episode", epi);
	        	}
	        Fragment newFragment = new Episode();
	        FragmentTransaction transaction = ListEpisodes.this.getFragmentManager().beginTransaction();
	        // Replace whatever is in the fragment_container view with this fragment,
	        // and add the transaction to the back stack so the user can navigate back
	        newFragment.setArguments(contenedor);
	        
	        // Swapping content_frame and adding to the back stack lets Back return to this list.
	        transaction.replace(R.id.content_frame, newFragment);
	        transaction.addToBackStack(null);
	        // Commit the transaction
	        transaction.commit();
		}		
	};
	
	/**
	 * Dispatches first on the result code, then on the "command" string. Every bundle must carry
	 * "command". An ERROR bundle must carry an ErrorClass under Intent.EXTRA_TEXT, whose text is
	 * toasted. The three handled commands all take the same path: store the list, then rebuild the
	 * rows.
	 */
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String command=resultData.getString("command");
		switch (resultCode) {
			case RUNNING:
				break;
			case FINISHED:
				if (command.equals("GetEpisodesByDate")){
					episodes = resultData.getParcelable("result");
					 try {
						fillListEpisodes(episodes);
					} catch (IOException e) {
					}
		        }else if (command.equals("EpisodeGET2")){
		        	episodes = resultData.getParcelable("result");
		        	 try {
							fillListEpisodes(episodes);
						} catch (IOException e) {
					}
		        }else if (command.equals("FavouriteGET1")){
		        	episodes = resultData.getParcelable("result");
		        	 try {
							fillListEpisodes(episodes);
						} catch (IOException e) {
					}
		        }
				((Main)getActivity()).setRefreshActionButtonState(false);
				break;
			case ERROR:
				((Main)getActivity()).setRefreshActionButtonState(false);
				ErrorClass error = resultData
				.getParcelable(Intent.EXTRA_TEXT);
						Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_LONG).show();
					break;
			}	        
    };
	
    /**
     * Builds one row item per episode and installs a new adapter. It always returns 1. Example:
     * season 3, episode 12, named "Pilot", gives the title "S03E12 Pilot". An empty overview is
     * replaced by the nooverview string. The fifth item field receives the first-aired value.
     */
    public int fillListEpisodes(CList_Episodes lepisodes) throws IOException{
    	
    	List<CListArrayItem> c=new ArrayList<CListArrayItem>();    	
    	Integer i=0;
   		String seasonNum=null;
   		String episodeNum=null;
   		String title;  		
   		String urlreal;
   		String subtitulo;
   		String id;
   		
        for (CEpisode episode : lepisodes){
        	if(episode.getSeasonNumber()<10)
        		seasonNum="0"+episode.getSeasonNumber();
        	else
        		seasonNum=String.valueOf(episode.getSeasonNumber());
        	
        	if(episode.getEpisodeNumber()<10)
        		episodeNum="0"+episode.getEpisodeNumber();
            else
        		episodeNum=String.valueOf(episode.getEpisodeNumber());
        	
         	title="S"+seasonNum+"E"+episodeNum+" "+episode.getEpisodeName();
        	urlreal=url+episode.getFilename();
        	subtitulo=getString(R.string.nooverview);
        	if (!episode.getOverview().equals("")){
        			subtitulo=episode.getOverview();
        	}
        	id=String.valueOf(episode.getId());
        	c.add(new CListArrayItem(urlreal,title,subtitulo,id,episode.getFirstAired()));        	        	
            i++;        	
        }
        MyOffers=c;
        // Header text is the series name, the _season_ string and the season argument, all read in
        // onStart.
        episodesTitle.setText(seriesName +getString(R.string._season_) + nid);
        adapter=new CListArrayEpisodeSeasonAdapter(context, R.layout.single_episode_season, MyOffers);         //recursos para la visualizacion
        // The "empty" layout is shown only when the received list has no episodes.
        if(lepisodes.isEmpty() == true){
        	noFavDay.setVisibility(View.VISIBLE);
        } else{        	
        	noFavDay.setVisibility(View.GONE);
        }       
        // Each call replaces the previous adapter, so the list never mixes old and new rows.
        listView.setAdapter(adapter);  
		listView.setBackgroundColor(Color.WHITE); 
        listView.setScrollingCacheEnabled(false);		
		EpisodesList=listView;
		return 1;
    }

	/**
	 * Binds each CListArrayItem to a single_episode_season row. Views are found by the tags
	 * "imgoffer", "title" and "subtitulo".
	 */
	public class CListArrayEpisodeSeasonAdapter extends ArrayAdapter<CListArrayItem>{
		private int layoutID;
		private List<CListArrayItem> items;
		private LayoutInflater inflater;
		
		public CListArrayEpisodeSeasonAdapter(Context context, int layoutID,
				List<CListArrayItem> items) {
			super(context, layoutID, items);
			this.layoutID = layoutID;
			this.items = items;
			this.inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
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
				// Returns the index of the first element equal to the item at position. That is
				// the position itself unless an earlier element is equal to it.
				return items.indexOf(items.get(position));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent){
				View view;
				
				// Recycled views are reused as they are. All three fields are reset below, so no
				// old row content survives.
				if (convertView != null){
					view = convertView;
				}else{
					inflater.inflate(layoutID, null);
					view=inflater.inflate(R.layout.single_episode_season, null);
				}
				
				CListArrayItem item=items.get(position);					
				ImageView imageView = (ImageView) view.findViewWithTag("imgoffer");
				// An empty URL, or a scroll in progress, sends "" to the loader. Once scrolling
				// stops, notifyDataSetChanged rebinds the rows with real images.
				if (!scrolling && !item.imgoffer.equals("")) {
					imageLoader.DisplayImage(item.imgoffer, imageView);
				}else{
					imageLoader.DisplayImage("", imageView);	
				}

				TextView textView = (TextView) view.findViewWithTag("title");
		        textView.setText(item.title);

		        TextView subtituloView = (TextView) view.findViewWithTag("subtitulo");
		        subtituloView.setText(item.subtitulo);
	        
		        return view;
			}
	}
	
	////// Controlar la carga de imagenes /////////////////////////////////////
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 
	}
	
	
	/**
	 * Sets scrolling only while the list moves, is not at the top, and the visible end is within
	 * the adapter count. Example: first visible 0 gives false even mid-fling, so the top rows keep
	 * loading images. Any idle state clears the flag and redraws the rows.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	   final int lastItem;
	   int firstVisibleItem;
	   int visibleItemCount;
	 
	   firstVisibleItem= view.getFirstVisiblePosition();
	   visibleItemCount= view.getChildCount();
	   

	    lastItem = firstVisibleItem + visibleItemCount;		    
		// Scroll events can arrive before the first reply has created an adapter.
		if(adapter == null) return;
		if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem <= adapter.getCount() && firstVisibleItem != 0){
			scrolling=true;
		}else{
			scrolling=false;
			adapter.notifyDataSetChanged();
		}
	}

        /**
         * Clears the loader created in onStart.
         */
        public void freeMem() {
        	imageLoader.clear();
 	 }
}
