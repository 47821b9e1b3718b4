/*
 * Searches shows by the "query" argument and lists the results. onStart reads the query and calls
 * showResults, which sends a "ShowsGET" request with a "more" flag through Main. onReceiveResult
 * hands the returned CList_Shows to fillListShows, which builds a new CListArrayShowAdapter. While
 * more is true, a trailing row with id "-1000" shows a button; that button sets more to false and
 * resends the same query. Each show row has an info button and a follow or unfollow button, and
 * both open a Show fragment with a different "subscribe" value. The static scrolling flag, driven
 * by the scroll listener, holds back poster loading.
 */
package com.quasalin.tvcalendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.common.AppRater;
import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CListArrayItem;
import com.quasalin.tvcalendar.library.classes.CList_Shows;
import com.quasalin.tvcalendar.library.classes.CShow;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListShows extends Fragment implements ResultWebservice.Receiver, AbsListView.OnScrollListener {
	
	/**
	 * These are compared with resultCode in onReceiveResult; any other code is ignored.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	
	public ResultWebservice mReceiver;
	public ImageLoader imageLoader;
	
	/**
	 * A show's poster name is appended to this base. Shows without a poster keep an empty address.
	 */
	private String url = "http://www.media.example/banners/";
	protected CList_Shows Shows;
	private ListView EpisodesList = null;
	private Context context = null;
	/**
	 * Static, so every instance shares it. onScrollStateChanged writes it and getView reads it.
	 */
	private static boolean scrolling = false;
	private String query;
	private TextView favDay;
	CListArrayShowAdapter adapter;
	public Animation rotation;
	private ImageButton search_more;
	private RelativeLayout empty;
	/**
	 * The value in this field at the moment a reply arrives decides whether fillListShows appends
	 * the "more" row. The request's own flag plays no part in that choice.
	 */
	Boolean more;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.fav_list, container, false);
	    return v;
	}
	
	ListView listView = null;
	
	public void onStart() {
		super.onStart();
		
		imageLoader = new ImageLoader(getActivity());
		listView = (ListView) getView().findViewById(R.id.list_fav);
		listView.setOnScrollListener(this);
		empty = (RelativeLayout) getView().findViewById(R.id.empty);
		search_more = (ImageButton) getView().findViewById(R.id.searchMore);
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		
		favDay = (TextView) getView().findViewById(R.id.favDay);
		context = getActivity();
		
		//Capturar lo que se ha introducido en el cuadro de busqueda
		query = getArguments().getString("query");

		more = true;
		// The request goes out before favDay is set. fillListShows later overwrites this heading
		// with a version that includes the result count.
		showResults(query,more);
		
		favDay.setText(getString(R.string.results_for_)+"'"+query+"'");
		
		//configurar la animación de carga
		((Main) getActivity()).setRefreshActionButtonState(true);
		
		// This call is made on every onStart, not only on the first.
		AppRater.app_launched(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// A reply that comes after the screen has gone is dropped; onStart asks again.
		mReceiver.setReceiver(null);
	}
	
	/**
	 * Resets more so that the next search again offers the "more" row.
	 */
	public void onSearch(View v) {
		more = true;
		getActivity().onSearchRequested();
	}
	
	/**
	 * The search text and the more flag travel in the intent. The refresh indicator is switched on
	 * here and switched off in onReceiveResult for both FINISHED and ERROR.
	 */
	private void showResults(String query, Boolean more) {
    	Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(),
				Webservice.class);
			intent.putExtra("receiver", mReceiver);
			intent.putExtra("command", "ShowsGET");
			intent.putExtra("search", query);
			intent.putExtra("more", more);
			((Main) getActivity()).setRefreshActionButtonState(true);
			((Main) getActivity()).callWebservice(intent);
	}
	
	public void onReceiveResult(int resultCode, Bundle resultData) {
		
		String command = resultData.getString("command");
		
		switch (resultCode) {
		case RUNNING:
			
			break;
			
		case FINISHED:
			
			if (command.equals("ShowsGET")) {
			
				// The list is kept in the Shows field as well as being passed on for display.
				Shows  = resultData.getParcelable("result");
				try {
					fillListShows(Shows);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			((Main) getActivity()).setRefreshActionButtonState(false);
		break;
			
    	case ERROR:
    		((Main) getActivity()).setRefreshActionButtonState(false);
    		// On error the empty view is hidden, so only the toast reports the failure.
    		empty.setVisibility(View.GONE);
        	ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
       	 	Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_LONG).show();
       	 	break;
		default:
			break;
		}
	}
    
    /**
     * Converts dip to pixels by screen density. For low and medium density the formula reduces to
     * dip times scale; for example, 20 dip at scale 0.75 gives 15. At high density dip is returned
     * unchanged, and any other density returns 0.
     */
    protected int GetSize(int dip) {
    	DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = getActivity().getResources().getDisplayMetrics().density;
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			float pixel = scale * DisplayMetrics.DENSITY_LOW;
			return (int) (dip * ((float) pixel / DisplayMetrics.DENSITY_LOW));
		case DisplayMetrics.DENSITY_MEDIUM:
			float pixel_m = scale * DisplayMetrics.DENSITY_MEDIUM;
			return (int) (dip * ((float) pixel_m / DisplayMetrics.DENSITY_MEDIUM));
		case (DisplayMetrics.DENSITY_HIGH):
			return (int) (dip);
		}
		return 0;
	}
    
    public int fillListShows(CList_Shows lshows) throws IOException
	{
    	Integer i = 0;
    	// The heading shows the count in quotes, then the results_for_ string, then the query in
    	// quotes.
    	favDay.setText("'"+lshows.size()+"' "+getString(R.string.results_for_)+"'"+query+"'");
    	
    	adapter = new CListArrayShowAdapter();
		//Obtenemos la información que nos facilita la API
        for (CShow show: lshows) {
        	
        	String urlreal = "";
        	// If the poster is empty or reading it throws, urlreal stays "", and getView then
        	// shows no poster.
        	try {
	        	if (!show.getPoster().equals(""))
	        		urlreal = url + show.getPoster();
        	} catch (Exception e) {};
        	String title = show.getSeriesName();
        	String subtitulo = show.getOverview();
        	String id = String.valueOf(show.getId());
        	// The subscription state is stored as the text "true" or "false" in the item's last
        	// field. Any exception leaves it at "false", which shows the follow button.
        	String subscribe = "false";
        	try {
	        	if (show.getSubscribe())
	        		subscribe = "true";
	        	else
	        		subscribe = "false";
        	} catch (Exception e) {};
        	
        	adapter.addItem(new CListArrayItem(urlreal,title,subtitulo,id,subscribe));
    		i ++;
        }    	
    	
        // The empty view depends only on the show list. The "more" row is still appended when
        // there are no results.
        if (lshows.isEmpty())
        	empty.setVisibility(View.VISIBLE);
        else
        	empty.setVisibility(View.GONE);
        
        // The sentinel row with id "-1000" is added last, so it always sits at the bottom.
        if (more) {
        	adapter.addItem(new CListArrayItem("","","","-1000",""));
        }
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.WHITE);
        listView.setScrollingCacheEnabled(false);
        
        EpisodesList = listView;
        
		return 1;
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, 
						int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int first = view.getFirstVisiblePosition();
		int count = view.getChildCount();
		// Scroll events can arrive before the first reply has created an adapter.
		if (adapter == null) return;
		
		// The flag is set only while moving and away from the top row. Stopping clears it and
		// refreshes the rows so deferred posters load.
		if (scrollState != SCROLL_STATE_IDLE && (first+count) <= adapter.getCount() && first != 0) {
			scrolling = true;
		} else {
			scrolling = false;
			adapter.notifyDataSetChanged();
		}
	}

	public class CListArrayShowAdapter extends BaseAdapter
	{
		private List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		/**
		 * getActivity is read when the adapter is built, so construction has to happen while the
		 * fragment is attached.
		 */
		private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		/**
		 * Each new adapter replaces the fragment's imageLoader, so every fill starts with a fresh
		 * loader.
		 */
		public CListArrayShowAdapter (){
			imageLoader = new ImageLoader(context);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public int getViewTypeCount() {
			// There are two row types: 0 for the "more" row and 1 for shows. Recycled views always
			// come back with the layout of their own type.
			return 2;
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
		public int getItemViewType(int position) {
			CListArrayItem item = items.get(position);
            return item.id.equals("-1000") ? 0 : 1;
		}
		
		/**
		 * Each add notifies the list before the adapter is attached to it.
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

			// The "more" button's listener is wired only when its view is inflated. The
			// search_more field is pointed at that button, which replaces the one found in
			// onStart. Tapping it resends the query with more set to false, so the next list has
			// no trailing row.
			if (convertView == null) {
				if (type==0) {					
					view = inflater.inflate(R.layout.more, null);
					search_more = (ImageButton) view.findViewById(R.id.searchMore);
					search_more.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								more=false;
								showResults(query,more);
							}
						});
				}
				else
					view = inflater.inflate(R.layout.single_show, null);
				view.setTag(item);
			}
			
			if (type == 1) {
				//Poster de la serie
				ImageView imageView = (ImageView) view.findViewWithTag("imgshow");
				// While scrolling, or when there is no poster, an empty URL is passed in place of
				// the address.
				if (!scrolling && !item.imgoffer.equals(""))
					imageLoader.DisplayImage(item.imgoffer, imageView);
				else
					imageLoader.DisplayImage("", imageView);
				
				//Botón ver
				Button infoButton = (Button) view.findViewById(R.id.btnViewShow);
				infoButton.setText(getString(R.string._info));
				// The show id goes on the button's tag and is read back in onClick. Because
				// listeners are reattached in every getView, a recycled row always acts on its
				// current show.
				infoButton.setTag(item.id);
				infoButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String idShow = (String) view.getTag();
						Bundle contenedor = new Bundle();  
						contenedor.putString("idShow", idShow);
						// Show receives a "subscribe" value of "-1" from the info button, "0" from
						// unfollow and "1" from follow. Follow also adds "free" set to "1".
						contenedor.putString("subscribe", "-1");
						
						Fragment newFragment = new Show();
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						    
						newFragment.setArguments(contenedor);
						// Replace whatever is in the fragment_container view with this fragment,
						// and add the transaction to the back stack so the user can navigate back
						transaction.replace(R.id.content_frame, newFragment);
						transaction.addToBackStack(null);
						
						// Commit the transaction
						transaction.commit();
						}
				});
				
				//Botón seguir
				Button registerButton = (Button) view.findViewById(R.id.btnRegisterShow);
				registerButton.setTag(item.id);
				// idimg holds the "true" or "false" text set in fillListShows. Only "true" shows
				// the unfollow button.
				if (item.idimg.equals("true")) {
					registerButton.setText(getString(R.string.unfollow));
					registerButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							String idShow = (String) view.getTag();
							Bundle contenedor = new Bundle();  
							contenedor.putString("idShow", idShow);
							contenedor.putString("subscribe", "0");
							
							Fragment newFragment = new Show();
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							    
							newFragment.setArguments(contenedor);
							// Replace whatever is in the fragment_container view with this fragment,
							// and add the transaction to the back stack so the user can navigate back
							transaction.replace(R.id.content_frame, newFragment);
							transaction.addToBackStack(null);
							
							// Commit the transaction
							transaction.commit();
						}
					});
				}
				else {
					registerButton.setText(getString(R.string.follow));
					registerButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							String idShow = (String) view.getTag();
							Bundle contenedor = new Bundle();  
							contenedor.putString("idShow", idShow);
							contenedor.putString("subscribe", "1");
					    	contenedor.putString("free", "1");
							Fragment newFragment = new Show();
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							    
							
							newFragment.setArguments(contenedor);
							// Replace whatever is in the fragment_container view with this fragment,
							// and add the transaction to the back stack so the user can navigate back
							transaction.replace(R.id.content_frame, newFragment);
							transaction.addToBackStack(null);
							
							// Commit the transaction
							transaction.commit();
						}
					});
				}
				
				//Titulo de la serie
				TextView titleView = (TextView) view.findViewWithTag("titleShow");
				titleView.setText(item.title);
			}
			return view;
		}
	}
}
