/*
 * A Fragment that lists the shows the user follows. Each row offers an info button, plus a follow
 * or unfollow button. onStart wires up the views and sends a "FollowGET" request through the host
 * Main activity. A "FollowGET" reply rebuilds the list via fillListShows. A "FollowPOST" reply,
 * which the unfollow button triggers, sends "FollowGET" again, so the list refreshes after each
 * unfollow. Images are skipped while the list is flung, under the static scrolling flag that
 * onScrollStateChanged maintains.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Serves as web-service receiver, scroll listener and click handler for the plus button.
 */
public class ListFavouriteShows extends Fragment implements ResultWebservice.Receiver,
AbsListView.OnScrollListener, View.OnClickListener{
	/**
	 * Rows now shown. The adapter reads items from this same list.
	 */
	private List<CListArrayItem> ClistArray;
	CListArrayShowAdapter adapter;	
	public ResultWebservice mReceiver;
	protected CList_Shows Shows;
	
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	    
    public ImageLoader imageLoader; 
	private String url="http://images.example/banners/";
    /**
     * Static, so one flag is shared by all instances of this class. getView blanks images while it
     * is true.
     */
    private static boolean scrolling=false;
    /**
     * Last "FollowGET" result. fillListShows decides emptiness from this field, which
     * onReceiveResult sets to the list it passes in.
     */
    private CList_Shows shows = null;
    
    private ListView EpisodesList = null;
    private Context context = null;
    private RelativeLayout noFavDay;
    private ImageButton plus;
    private LinearLayout fav_day;
    ListView listView=null;
    Animation rotation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fav_list, container, false);
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
		imageLoader=new ImageLoader(getActivity());
		rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
		rotation.setRepeatCount(Animation.INFINITE);
		noFavDay=(RelativeLayout) getView().findViewById(R.id.empty);
		fav_day=(LinearLayout) getView().findViewById(R.id.fav_day);
		// The fav_day section is always hidden on this screen.
		fav_day.setVisibility(View.GONE);
        plus = (ImageButton) getView().findViewById(R.id.plus);
        plus.setOnClickListener(this);
        listView=(ListView) getView().findViewById(R.id.list_fav);
        listView.setOnItemClickListener(theListListener);  
        listView.setOnScrollListener(this); 	
		// The Handler binds to the main thread's looper, because onStart runs on it.
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		// Must be set before GetShowsFav, which passes context to the Intent. The unfollow handler
		// and the error toast also use it.
		context=getActivity();
        // Runs on each onStart, so returning here reloads the followed shows.
        GetShowsFav();	        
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
		if (id == R.id.plus) {
			getActivity().onSearchRequested();
		}
		
	}
	
	public void onSearch(View v){
 		getActivity().onSearchRequested();
 	}
	
    
    /**
     * Sends the "FollowGET" command with this fragment's receiver. The reply reaches
     * onReceiveResult. The host must be a Main.
     */
    public void GetShowsFav(){
		 Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
		 intent.putExtra("receiver", mReceiver);
		 intent.putExtra("command","FollowGET");

		 ((Main) getActivity()).callWebservice(intent);
	}
    
    /**
     * Sends "GetEpisodesByDate" for today's local date, zero padded as year-month-day.
     * Calendar.MONTH is zero-based, so index 0 becomes "01".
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
		 Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
		 intent.putExtra("receiver", mReceiver);
		 intent.putExtra("date", date); 
		 intent.putExtra("command","GetEpisodesByDate");

		((Main) getActivity()).callWebservice(intent);
	}

	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			CListArrayItem item=adapter.getItem(position);
			// A row with id "-1000" ignores clicks. Other rows open their show, as the row's
			// info button does.
			if (!item.id.equals("-1000")) {
				// The lookup searches only the tapped row's view, so the button found carries this
				// row's id, set as its tag in getView.
				v.findViewById(R.id.btnViewShow).performClick();
			}
		}		
	};
	
	/**
	 * Dispatches on the result code, then on "command". ERROR bundles must hold an ErrorClass
	 * under Intent.EXTRA_TEXT.
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String command=resultData.getString("command");
		switch (resultCode) {
			case RUNNING:
				break;
			case FINISHED:
				if (command.equals("FollowGET")){
					shows=resultData.getParcelable("result");
					try {
						fillListShows(shows);
					} catch (IOException e) {					
				}
				}else if (command.equals("FollowPOST")){
					//Vengo por aqui porque he hecho follow o unfollow refrescar si estoy en los tuyos
					Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
					intent.putExtra("receiver", mReceiver);
					intent.putExtra("command","FollowGET");
					((Main)getActivity()).callWebservice(intent);

				}

				((Main)getActivity()).setRefreshActionButtonState(false);
				break;
			case ERROR:
				((Main)getActivity()).setRefreshActionButtonState(false);
				ErrorClass error = resultData
						.getParcelable(Intent.EXTRA_TEXT);
					Toast.makeText(context, error.getText(), Toast.LENGTH_LONG).show();
					break;
			}        
	}; 
    
	
	/**
	 * Builds one row item per show and installs a new adapter. It always returns 1. The image URL
	 * stays "" when the poster is empty or reading it throws, and getView then shows a blank
	 * image. The subscription state goes into the item as the string "true" or "false".
	 */
	public int fillListShows(CList_Shows lshows) throws IOException{
    	
    	List<CListArrayItem> c=new ArrayList<CListArrayItem>();    	
    	Integer i=0;
   		String title;  		
   		String urlreal;
   		String subtitulo;
   		String id;
   		String subscribe="false";   		
   		
        for (CShow show : lshows){        	
        	urlreal="";
        	
			try{
        		if (!show.getPoster().equals("")){
        			urlreal=url+show.getPoster();
        		}
			}catch (Exception e){urlreal="";}
         
        	title=show.getSeriesName();
        	subtitulo=show.getOverview();
        	id=String.valueOf(show.getId());
        	// The value is set again for every show, and any exception while reading it gives
        	// "false".
        	try{
        		if (show.getSubscribe()){
            		subscribe="true";
            	}else{
            		subscribe="false";
            	}	
        	}catch (Exception e) {subscribe="false";}        	
            
        	
        	c.add(new CListArrayItem(urlreal,title,subtitulo,id,subscribe));        	        	
            i++;        	
        }
        ClistArray=c;
        if(shows.isEmpty() == true){
        	noFavDay.setVisibility(View.VISIBLE);
        } else{        	
        	noFavDay.setVisibility(View.GONE);
        }
        
        // Each call builds a new adapter over the new list, replacing the previous one.
        adapter=new CListArrayShowAdapter(context, R.layout.single_show, ClistArray);         //recursos para la visualizacion
        listView.setAdapter(adapter);  
		listView.setBackgroundColor(Color.WHITE); 
        listView.setScrollingCacheEnabled(false);		
		EpisodesList=listView;
		return 1;
    }
	
	/**
	 * Binds each item to a single_show row. The image is found by tag "imgshow", the title by tag
	 * "titleShow", and the buttons by id.
	 */
	public class CListArrayShowAdapter extends ArrayAdapter<CListArrayItem>{
		private int layoutID;
		private List<CListArrayItem> items;
		private LayoutInflater inflater;
		
		public CListArrayShowAdapter(Context context, int layoutID,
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
				// Index of the first element equal to the item at position. That equals the
				// position unless an earlier element is equal to it.
				return items.indexOf(items.get(position));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (convertView != null) {
					view = convertView;
				} else {
					inflater.inflate(layoutID, null);
					view = inflater.inflate(R.layout.single_show, null);
				}

				CListArrayItem item = items.get(position);
				ImageView imageView = (ImageView) view.findViewWithTag("imgshow");
				// Shows a blank image while scrolling or when no URL exists. The idle redraw from
				// onScrollStateChanged fills it in.
				if (!scrolling && !item.imgoffer.equals("")) {
					imageLoader.DisplayImage(item.imgoffer, imageView);
				} else {
					imageLoader.DisplayImage("", imageView);
				}

				Button muestra = (Button)  view.findViewById(R.id.btnViewShow);
		        muestra.setText(getString(R.string._info));
		        // The listener reads the id back from the tag at click time. A recycled row
		        // therefore opens the show it now displays.
		        muestra.setTag(item.id);
		        muestra.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
							String idShow = (String) view.getTag();
							Bundle contenedor = new Bundle();
							contenedor.putString("idShow", idShow);
							// Opens Show with subscribe "-1". The follow button below uses "1".
							contenedor.putString("subscribe", "-1");
							
							Fragment newFragment = new Show();
					        FragmentTransaction transaction = ListFavouriteShows.this.getFragmentManager().beginTransaction();
					        // Replace whatever is in the fragment_container view with this fragment,
					        // and add the transaction to the back stack so the user can navigate back
					        
					        newFragment.setArguments(contenedor);
					        
					        transaction.replace(R.id.content_frame, newFragment);
					        transaction.addToBackStack(null);
					        // Commit the transaction
					        transaction.commit();
						}
				});
		        Button btn = (Button) view.findViewById(R.id.btnRegisterShow);
		        btn.setTag(item.id);		        
		        // The string "true" selects the unfollow action. Any other value selects follow.
		        if (item.idimg.equals("true")){
			        btn.setText(getString(R.string.unfollow));
			        btn.setOnClickListener(new View.OnClickListener()
					   {
						  // Posts "FollowPOST" with follow "0" for this show. The FINISHED reply
						  // makes onReceiveResult request "FollowGET", which rebuilds the list.
						  public void onClick(View view) {
							  String idShow = (String) view.getTag();
								Intent intent = new Intent(Intent.ACTION_SYNC, 
											                      null, context, Webservice.class);
												intent.putExtra("receiver", mReceiver);
												intent.putExtra("follow", "0");
												intent.putExtra("command","FollowPOST");
												intent.putExtra("idShow", idShow);
												((Main)getActivity()).callWebservice(intent);
						  }
					   });
		        }else{
		        	btn.setText(getString(R.string.follow));
		        	btn.setOnClickListener(new View.OnClickListener()
					   {
						  public void onClick(View view) {
								String idShow = (String) view.getTag();
								// Follow opens the Show fragment with subscribe "1" instead of
								// posting directly. Unfollow posts FollowPOST at once.
								Bundle contenedor = new Bundle();
								contenedor.putString("idShow", idShow);
								contenedor.putString("subscribe", "1");
								Fragment newFragment = new Show();
								FragmentTransaction transaction = ListFavouriteShows.this.getFragmentManager().beginTransaction();
								newFragment.setArguments(contenedor);
								transaction.replace(R.id.content_frame, newFragment);
								transaction.addToBackStack(null);
								transaction.commit();
						  }

					   });
		        }
		      
		        // Only the title is bound. The overview stored in the item is not shown in this
		        // row.
		        TextView textView = (TextView) view.findViewWithTag("titleShow");
		        textView.setText(item.title);
	        
		        return view;
			}
			
	}

	////// Controlar la carga de imagenes /////////////////////////////////////
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 
	}
	 
	/**
	 * Same rule as ListEpisodes: the flag is true only while moving, away from the top, and within
	 * the adapter count. Idle clears it and redraws. Nothing happens until fillListShows has
	 * created an adapter.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	   final int lastItem;
	   int firstVisibleItem;
	   int visibleItemCount;
	 
	   firstVisibleItem= view.getFirstVisiblePosition();
	   visibleItemCount= view.getChildCount();
	   

	    lastItem = firstVisibleItem + visibleItemCount;		    
		if(adapter!=null) { 
			if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItem <= adapter.getCount() && firstVisibleItem != 0){
				scrolling=true;
			}else{
				scrolling=false;
				adapter.notifyDataSetChanged();
			}
		}
	}

        /**
         * Empties the image loader made in onStart. Calling it before onStart would find no
         * loader.
         */
        public void freeMem() {
        	imageLoader.clear();
 	 }
}
