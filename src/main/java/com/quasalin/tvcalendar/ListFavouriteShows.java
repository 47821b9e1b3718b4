/*
 * Lists the shows the user follows. onStart hides fav_day, wires the plus button to the search
 * screen and the list to click and scroll listeners, then asks the host Main activity to run the
 * Webservice with command "FollowGET". The reply reaches onReceiveResult, which builds rows
 * through fillListShows. Each row has an info button that opens a Show fragment and a
 * follow/unfollow button. Unfollow posts "FollowPOST", and its FINISHED reply triggers another
 * "FollowGET" so the list is rebuilt. An ERROR whose text is "Max shows" opens a
 * ProVersionDialogFragment; other errors are shown as a toast.
 */
package com.quasalin.tvcalendar;

import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CListArrayItem;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;
import com.quasalin.tvcalendar.utils.ProVersionDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListFavouriteShows extends Fragment implements ResultWebservice.Receiver,
AbsListView.OnScrollListener, View.OnClickListener{
	
	
	private static final int RUNNING = 0, FINISHED = 1, ERROR = 2;
	public ImageLoader imageLoader;
	public ResultWebservice mReceiver;
	private ImageButton plus;
	/**
	 * Prefix for poster paths; rows whose show has no poster keep an empty image URL.
	 */
	private String url = "http://shows.example/banners/";
	Animation rotation;
	private RelativeLayout noFavDay;
	private LinearLayout fav_day;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fav_list, container, false);
	}

    @Override
    public void onStart() {
        super.onStart();

        imageLoader=new ImageLoader(this.getActivity());
        
		rotation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate);
		rotation.setRepeatCount(Animation.INFINITE);
		// The empty panel is shown by fillListShows when the list of followed shows is empty.
		noFavDay = (RelativeLayout) this.getView().findViewById(R.id.empty);
		fav_day = (LinearLayout) this.getView().findViewById(R.id.fav_day);
		// Hidden on every start; nothing in this class makes it visible again.
		fav_day.setVisibility(View.GONE);
		
		plus = (ImageButton) this.getView().findViewById(R.id.plus);
		plus.setOnClickListener(this);
		
		listView=(ListView) this.getView().findViewById(R.id.list_fav);
		listView.setOnItemClickListener(theListListener);
		listView.setOnScrollListener(this);
		mReceiver =  new ResultWebservice(new Handler());
		mReceiver.setReceiver( this);
		
		// GetShowsFav and the row buttons build their intents with this context, so it must be set
		// before the request below.
		this.context = this.getActivity();
		
		GetShowsFav();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A reply that comes after the screen has gone is dropped; onStart asks again.
        mReceiver.setReceiver(null);
    }
    
    /**
     * Only the plus button is handled; it opens the activity's search.
     */
    @Override
    public void onClick(View v){
    	if(v.getId() == R.id.plus){
    		this.getActivity().onSearchRequested();
    	}
    }
    
    
     public void onSearch(View view) {
    	this.getActivity().onSearchRequested();
     }
	
    /**
     * Sends "FollowGET" with the receiver. It needs the context field, which is set in onStart.
     */
    public void GetShowsFav(){
    	
    	 Intent intent = new Intent(Intent.ACTION_SYNC, null, this.context, Webservice.class);
    	 intent.putExtra("receiver", mReceiver);
    	 intent.putExtra("command", "FollowGET");
         ((Main) this.getActivity()).callWebservice(intent);
    }
    
    public void GetEpisodesDate(){
    	// Requests all episodes airing today
    	Calendar c = Calendar.getInstance();
	    String month, day;
	    
	    
	    // Zero-pads the 1-based month and the day: month index 10, day 7 gives year-11-07.
	    if((c.get(Calendar.MONTH)+1)<10)month = "0"+(c.get(Calendar.MONTH)+1);
	    else month = String.valueOf(c.get(Calendar.MONTH)+1);
		
	    if(c.get(Calendar.DATE)<10)day = "0"+c.get(Calendar.DATE);
		else day = String.valueOf(c.get(Calendar.DATE));
		
		String date = c.get(Calendar.YEAR)+"-"+month+"-"+day;
		
	    Intent intent = new Intent(Intent.ACTION_SYNC, null, this.context, Webservice.class);
	    intent.putExtra("receiver", mReceiver);
	    intent.putExtra("date", date);
	    intent.putExtra("command", "GetEpisodesByDate");
	    ((Main) this.getActivity()).callWebservice(intent);
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		ErrorClass error;
		String command = resultData.getString("command");
		switch (resultCode) {
		case RUNNING:
			break;
		case FINISHED:
			// A "FollowGET" reply stores the shows and rebuilds the rows.
			if(command.equals("FollowGET")){
				shows = resultData.getParcelable("result");
				try {
					fillListShows(shows);
				} catch (IOException e) {
				}
			}
			else if(command.equals("FollowPOST")){
            	 Intent intent = new Intent(Intent.ACTION_SYNC, null, this.context, Webservice.class);
            	 intent.putExtra("receiver", mReceiver);
            	 intent.putExtra("command", "FollowGET");
            	 ((Main) this.getActivity()).callWebservice(intent);
            }
			((Main) this.getActivity()).setRefreshActionButtonState(false);
			break;
		case ERROR:
			((Main) this.getActivity()).setRefreshActionButtonState(false);
			//handle the error;
			error = resultData.getParcelable(Intent.EXTRA_TEXT);
			
			// The exact text "Max shows" opens the ProVersionDialogFragment through the activity's
			// support fragment manager with the tag "dialog"; any other error text is shown in a
			// long toast.
			if(error.getText().equals("Max shows")){
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				ProVersionDialogFragment fragment = new ProVersionDialogFragment(false);
				
				fragment.show(fragmentManager, "dialog");
			}
			else				
				Toast.makeText(this.getActivity(), error.getText(), Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	
	/******************************************************************************************/
	private CList_Shows shows = null;
	protected CList_Shows Shows;
	private ListView EpisodesList = null;
	private Context context = null;
	ListView listView = null;
	CListArrayShowAdapter adapter;
	private List<CListArrayItem> ClistArray;
	
	/**
	 * Builds one row per show with the poster URL, name, overview, id and a "true"/"false"
	 * subscribe string, then installs a new adapter. It always returns 1.
	 */
	public int fillListShows(CList_Shows lshows) throws IOException {
		
		List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		Integer i  = 0;
		
		for (CShow show : lshows) {
			
			String urlreal="";
			// Any exception while reading the poster leaves the URL empty, and the adapter then
			// loads no image for that row.
			try{
				if(!show.getPoster().equals(""))
					urlreal = this.url + show.getPoster();
			}catch(Exception e){}
			
			String title = show.getSeriesName();
			
			String subtitulo = show.getOverview();
			
			String id = String.valueOf(show.getId());
			
			String subscribe="false";
			
			// Any exception from getSubscribe leaves "false". The string is stored as the item's
			// fifth value.
			try{
				if(show.getSubscribe())
					subscribe="true";
				else
					subscribe="false";
			}catch(Exception e){}
			
			items.add(new CListArrayItem(urlreal, title, subtitulo, id, subscribe));
			i++;
		}
		
		ClistArray = items;
		
		// Tests the shows field rather than lshows; when called from onReceiveResult they are the
		// same list.
		if(shows.isEmpty())
			noFavDay.setVisibility(View.VISIBLE);
		else
			noFavDay.setVisibility(View.GONE);
		
		// A new adapter is made for each reply and replaces the previous one in the list.
		adapter = new CListArrayShowAdapter(context, R.layout.single_show, ClistArray);

		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		
		EpisodesList = listView;
		
		return 1;
	}
	
	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The adapter exists whenever rows can be tapped, because rows only appear after
			// fillListShows has set it.
			CListArrayItem item = adapter.getItem(position);
			// A row with id "-1000" does nothing when tapped. Other rows open their show, as the
			// row's info button does.
			if(!item.id.equals("-1000")){
				v.findViewById(R.id.btnViewShow).performClick();
			}
	}
	};
	
	// While the list is being scrolled, item images are not loaded
	private static boolean scrolling = false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	

	/**
	 * Same rule as the episode list: idle, at the top or past the end clears the flag and rebinds
	 * so images load; any other state sets it. Nothing happens until a first reply has created the
	 * adapter.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		
		int firstVisible = view.getFirstVisiblePosition();
		int visibleCount = view.getChildCount();
		if(adapter!=null){
			if((scrollState == SCROLL_STATE_IDLE) || (firstVisible + visibleCount > adapter.getCount()) || (firstVisible == 0)){
				scrolling = false;
				adapter.notifyDataSetChanged();
			}
			else{
				scrolling = true;
			}
		}
		
	}
	
	
    /**
     * Binds single_show rows. It finds the image and title by the tags "imgshow" and "titleShow",
     * and the two buttons by id. Listeners are set on every bind, so a recycled row never keeps
     * the previous show's handlers.
     */
    public class CListArrayShowAdapter extends ArrayAdapter<CListArrayItem>{

        private int layoutID;
        private List<CListArrayItem> items;
        private LayoutInflater inflater;

        public CListArrayShowAdapter(Context context, int layoutID, List<CListArrayItem> items){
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
            // Index of the first element equal to the one at position; that is position unless an
            // earlier element is equal to it.
            return items.indexOf(items.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            if(convertView != null){
                view = convertView;
            } else {
                inflater.inflate(layoutID, null);
                view = inflater.inflate(R.layout.single_show, null);
            }

            CListArrayItem item = items.get(position);
            
           
            ImageView blau = (ImageView) view.findViewWithTag("imgshow");
          
            // A poster is loaded only when the list is not scrolling and the row has a URL;
            // otherwise the loader is passed an empty string.
            if(!scrolling && !item.imgoffer.equals(""))
            	imageLoader.DisplayImage(item.imgoffer,blau);
            else
            	imageLoader.DisplayImage("",blau);
            
            final Button infoButton = (Button) view.findViewById(R.id.btnViewShow);
            infoButton.setText(getString(R.string._info));
            // The tag is set again on every bind, so the click handler reads the id of the show
            // now in this recycled row. The click opens Show with subscribe "-1".
            infoButton.setTag(item.id);
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String idShow = (String) v.getTag();
					
					Bundle contenedor = new Bundle();
					contenedor.putString("idShow", idShow);
					contenedor.putString("subscribe", "-1");
					
					Fragment newFragment = new Show();
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
		            newFragment.setArguments(contenedor);
		            transaction.replace(R.id.content_frame, newFragment);
		            transaction.addToBackStack(null);
		            transaction.commit();
					
				}
			});
            
            // This button's tag also carries the show id, which its listener reads when clicked.
            final Button btn = (Button) view.findViewById(R.id.btnRegisterShow);

            btn.setTag(item.id);
            
            // Followed shows get an unfollow button. It posts FollowPOST with follow "0".
            if(item.idimg.equals("true")){
            	btn.setText(getString(R.string.unfollow));
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String idShow = (String) v.getTag();
						
						 // Posts "FollowPOST" with follow "0" for the tagged show; onReceiveResult
						 // then requests "FollowGET" and redraws the list.
						 Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
						 intent.putExtra("receiver", mReceiver);
						 intent.putExtra("follow", "0");
						 intent.putExtra("command", "FollowPOST");
						 intent.putExtra("idShow", idShow);
						 ((Main) getActivity()).callWebservice(intent);
						
					}
				});
            }else{
            	// Shows that are not followed open the Show fragment with subscribe "1" and free
            	// "1" instead of posting directly.
            	btn.setText(getString(R.string.follow));
            	btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the id of the show bound to this row, as set just before
						// the listener.
						String idShow = (String) v.getTag();
						Bundle contenedor = new Bundle();
						contenedor.putString("idShow", idShow);
						contenedor.putString("subscribe", "1");
						contenedor.putString("free", "1");
						
						Fragment newFragment = new Show();
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						newFragment.setArguments(contenedor);
						transaction.replace(R.id.content_frame, newFragment);
						transaction.addToBackStack(null);
						transaction.commit();
						
					}
				});
            }
            
            // The tag "titleShow" must exist in single_show for the title to be set.
            TextView titulo = (TextView) view.findViewWithTag("titleShow");
            titulo.setText(item.title);

			return view;
        }
    }
}
