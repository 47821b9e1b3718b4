/*
 * Shows the results of a show search. onStart reads the query from the fragment arguments and
 * sends a ShowsGET request, with more set to true, through the hosting Main activity.
 * onReceiveResult stores the returned CList_Shows and rebuilds the list with fillListShows. Each
 * show row has an info button and a follow or unfollow button, and both open a Show fragment with
 * the show id and a subscribe code. When more is true, a final row with a search button is added;
 * pressing it repeats the query with more set to false, so that row is left out of the next list.
 */
package com.quasalin.tvcalendar.library;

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
import android.widget.AbsListView.OnScrollListener;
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
import java.util.Iterator;
import java.util.List;

public class ListShows extends Fragment implements ResultWebservice.Receiver, OnScrollListener  {

	protected CList_Shows Shows;
	public ResultWebservice mReceiver;

	/**
	 * Result codes checked in onReceiveResult; RUNNING has no case there.
	 */
	private final static int RUNNING = 0;
	private final static int FINISHED = 1;
	private final static int ERROR = 2;

	/**
	 * Sent with each request and checked by fillListShows to decide whether to append the extra
	 * search row. It is true after onStart or onSearch, and false once that row's button is
	 * pressed.
	 */
	Boolean more;
	
	private String query;
	private String url = "http://www.tvbanners.example/banners/";
	private RelativeLayout empty;
	private ImageButton search_more;
	public ImageLoader imageLoader;
	public Animation rotation;

	//	Adapter
	CListArrayShowAdapter adapter;
	
	/**
	 * Static, so this flag is shared by every ListShows instance; getView reads it to skip image
	 * loading.
	 */
	private static boolean scrolling = false;
	private ListView EpisodesList = null;
	private Context context = null;
	private TextView favDay; 
	ListView listView = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fav_list, container, false);
		return view;
	}

	/**
	 * The arguments must hold "query"; it is sent to the service and shown in favDay as
	 * results_for_ followed by the quoted query. The refresh indicator is switched on here and
	 * again in showResults, and stays on until onReceiveResult stops it.
	 */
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
		query = getArguments().getString("query");
		more = true;
		showResults(query, more);
		favDay.setText(getString(R.string.results_for_) + "'" + query + "'");
		((Main) getActivity()).setRefreshActionButtonState(true);
		
		AppRater.app_launched(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// A reply that comes after the screen has gone is dropped; onStart asks again.
		mReceiver.setReceiver(null);
	}

	/**
	 * Resets more so the next search shows the extra row again, then opens the activity's search.
	 */
	public void onSearch(View v) {

		more = true;
		getActivity().onSearchRequested();
	}
	
	/**
	 * Each call sends a fresh ShowsGET, and its reply replaces the whole list in fillListShows.
	 */
	private void showResults(String query, Boolean more) {
		
	    // Call Webservice
        Intent intent = new Intent(Intent.ACTION_SYNC, null, getActivity(), Webservice.class);
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("command", "ShowsGET");
        intent.putExtra("search", query);
        intent.putExtra("more", more);
        
        ((Main) getActivity()).setRefreshActionButtonState(true);
        ((Main) getActivity()).callWebservice(intent);
	}
	
    /**
     * Under FINISHED, only the ShowsGET reply is handled. On ERROR the empty panel is hidden, so
     * the toast is the only sign of failure.
     */
    @Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		
		String command = resultData.getString("command");

		// Manage response of the services
		switch (resultCode) {
		case FINISHED:
		
			// ShowGET: Show series
			if (command.equals("ShowsGET")) {

				Shows = resultData.getParcelable("result");
				try {
					fillListShows(Shows);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			((Main) getActivity()).setRefreshActionButtonState(false);
			break;

		case ERROR:
			// We notify the activity to stop animation
			((Main) getActivity()).setRefreshActionButtonState(false);
			empty.setVisibility(View.GONE);

			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT );
			Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_LONG).show();

			break;
		}
	}

	// Calculate size to convert pixels
	protected int GetSize(int dip) {

		// densityDpi picks the case and scale is the density factor. For DENSITY_HIGH, dip is
		// returned unchanged. For medium and low, the 160 or 120 cancels out, so the result is dip
		// times scale, truncated: 10 at scale 0.75 gives 7. Any other density returns 0.
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = getActivity().getResources().getDisplayMetrics().density;

		int pixelBoton = 0;

		switch (metrics.densityDpi) {

		case DisplayMetrics.DENSITY_HIGH:

			pixelBoton = dip;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:

			pixelBoton = (int) (dip * (((160.0f * scale) / 160.0f)));
			break;
		case DisplayMetrics.DENSITY_LOW:

			pixelBoton = (int) (dip * (((120.0f * scale) / 120.0f)));
			break;
		default:
			break;
		}
		return pixelBoton;		
	}

	// Fill the shows in the results list
	public int fillListShows(CList_Shows lshows) throws IOException
	{
		CShow show;
		String urlreal, title, subtitulo, id, subscribe;
		Integer i=0;

		// The header counts the shows in the reply: 3 shows for abc read '3', then results_for_,
		// then 'abc'.
		favDay.setText("'" + lshows.size() + "' " + getString(R.string.results_for_) + "'" + query + "'");
		// A new adapter is built for each reply; its initializer also replaces the fragment's
		// imageLoader.
		adapter = new CListArrayShowAdapter();
		
		for (Iterator<CShow> iterator = lshows.iterator(); iterator.hasNext();) {
			
			show = iterator.next();
			
			// urlreal stays empty when the poster is empty or reading it throws; getView then
			// hands the loader an empty url.
			urlreal = "";
			try { 
				if (!show.getPoster().equals(""))
					urlreal = url + show.getPoster();
			} catch (Exception e) { }				
			
			title = show.getSeriesName();
			subtitulo = show.getOverview();
			id = String.valueOf(show.getId());
			// The subscribe state travels in the item's idimg slot as "true" or "false"; if
			// getSubscribe throws, it stays "false".
			subscribe = "false";
			try {
				if (show.getSubscribe()) 
					subscribe = "true";
				else subscribe = "false";
			} catch (Exception e) { }
			
			adapter.addItem(new CListArrayItem(urlreal,title,subtitulo, id, subscribe));
		
			i++;
		}
		
		// The empty panel depends only on the reply; the extra search row is still added to an
		// empty result when more is true.
		if (lshows.isEmpty())
			empty.setVisibility(View.VISIBLE);
		else
			empty.setVisibility(View.GONE);
		
		// "More results" row, marked with id "-1000"
		if (more) 
			adapter.addItem(new CListArrayItem("","","", "-1000", ""));
			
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

		// lastItem is one past the last visible position. scrolling is set only while the list
		// moves, is past its first row and lastItem stays within the count. Otherwise it is
		// cleared and the rows are redrawn, so images skipped during the move get loaded.
		final int lastItem = view.getFirstVisiblePosition() + view.getChildCount();
		// Scroll events can arrive before the first reply has created an adapter.
		if (adapter == null) return;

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

	/**
	 * imageLoader is created in onStart and again by each adapter, so this needs onStart to have
	 * run.
	 */
	public void freeMem() {
		imageLoader.clear();
	}
	
	/**
	 * Holds the show rows plus, when more was true, a final row with id "-1000"; the two view
	 * types keep recycled rows of each kind apart.
	 */
	public class CListArrayShowAdapter extends BaseAdapter {
		private List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		
		private LayoutInflater inflater = (LayoutInflater)
				getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		{
			// Runs each time an adapter is created and swaps in a new ImageLoader built from
			// context, so the one made in onStart is replaced once results arrive.
			imageLoader = new ImageLoader(context);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public int getViewTypeCount() {
			
			return 2;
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
		public int getItemViewType(int position) {

			int typeItem = 0;
			CListArrayItem item = items.get(position);
			if (item.id.equals("-1000"))
				typeItem = 0;
			else
				typeItem = 1;

			return typeItem;	
		}

		public void addItem(CListArrayItem item) {
			items.add(item);
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CListArrayItem item = items.get(position);
			int type = getItemViewType(position);
			
			if (convertView == null) { // If it's not recycled, initialize some attributes

				// The extra row's button is wired only when its view is first inflated, and
				// search_more is pointed at it. Its click sets more to false, so the repeated
				// query's list ends without this row.
				if (type == 0) {
					view = inflater.inflate(R.layout.more, null);
					
					search_more = (ImageButton) view.findViewById(R.id.searchMore);
					search_more.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {

							more = false;
							showResults(query, more);
						}
					});
				} else view = inflater.inflate(R.layout.single_show, null);

				view.setTag(item);
			}
			
			if (type == 1) {
				// While scrolling, or when the row has no poster url, the loader is given an empty
				// url instead.
				ImageView imageView = (ImageView) view.findViewWithTag("imgshow");
				if (!scrolling && !item.imgoffer.equals(""))
					imageLoader.DisplayImage(item.imgoffer, imageView);
				else imageLoader.DisplayImage("", imageView);

				// The show id rides on each button's tag and is read back in the click handler, so
				// a recycled row opens the show it now displays. The info button passes subscribe
				// "-1".
				Button infoButton = (Button) view.findViewById(R.id.btnViewShow);
				infoButton.setText(getString(R.string._info));
				infoButton.setTag(item.id);
				infoButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						String idShow = (String) view.getTag();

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
				
				Button btn = (Button) view.findViewById(R.id.btnRegisterShow);
				btn.setTag(item.id);
				// idimg holds the subscribe text from fillListShows. For "true", the button reads
				// unfollow and passes subscribe "0"; otherwise it reads follow and passes "1".
				// Each button opens Show on the back stack.
				if (item.idimg.equals("true")) {
					
					btn.setText(getString(R.string.unfollow));
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {

							String idShow = (String) view.getTag();

							Bundle contenedor = new Bundle();
							contenedor.putString("idShow", idShow);
							contenedor.putString("subscribe", "0");

							Fragment newFragment = new Show();
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							newFragment.setArguments(contenedor);
							transaction.replace(R.id.content_frame, newFragment);
							transaction.addToBackStack(null);
							transaction.commit();
						}
					});
				} else {
					
					btn.setText(getString(R.string.follow));
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {

							String idShow = (String) view.getTag();

							Bundle contenedor = new Bundle();
							contenedor.putString("idShow", idShow);
							contenedor.putString("subscribe", "1");
							
							Fragment newFragment = new Show();
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							newFragment.setArguments(contenedor);	
							transaction.replace(R.id.content_frame, newFragment);
							transaction.addToBackStack(null);
							transaction.commit();
						}
					});
				}

				TextView titleView = (TextView) view.findViewWithTag("titleShow");
				titleView.setText(item.title);
			}
			
			return view;
		}
	}
}
