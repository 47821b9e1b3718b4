/*
 * Shows the episodes airing on one day and lets the user pick another day. On start the fragment
 * wires its views, resets the date to today and asks the hosting Main activity to run a Webservice
 * intent carrying the date, a command and a ResultWebservice receiver. The reply comes back
 * through onReceiveResult, which turns the CList_Episodes into CListArrayItem rows for
 * CListArrayAdapter. The date lives in static fields so the nested DatePickerFragment can open at
 * it, and picking a date calls onDateSet, which sends a new request. A static scrolling flag set
 * by the scroll listener lets the adapter skip images during scrolls, and tapping a row opens an
 * Episode fragment for the matching episode.
 */
package com.quasalin.tvcalendar;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.common.AppRater;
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

public class ListDay extends Fragment
implements ResultWebservice.Receiver, AbsListView.OnScrollListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
	/**
	 * Prefix for every row's image URL; fillListEpisodes appends the episode's poster name, or its
	 * filename when the poster is empty.
	 */
	private String url = "http://www.tvbanners.example/banners/";
	/**
	 * Result codes matched in onReceiveResult; RUNNING falls to the default branch and changes
	 * nothing.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
	/**
	 * Static so the adapter's getView can read it; true while the list is moving with its first
	 * visible row past the top.
	 */
	private static boolean scrolling = false;
	private CList_Episodes episodes = null;
	private ListView EpisodesList = null;
	/**
	 * Rows currently shown; theListListener indexes it by the clicked position, so it must stay in
	 * step with the adapter's list.
	 */
	private List<CListArrayItem> MyOffers;
	private Context context = null;
	private ListView listView = null;
	protected CList_Shows Shows;
	public ImageLoader imageLoader;
	private CListArrayAdapter adapter;
	public ResultWebservice mReceiver;
	private RelativeLayout empty;
	private String date;
	private ImageButton plus;
	private ImageButton mChangeDateButton;
	private TextView titleDay;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Static so DatePickerFragment, a static nested class, can open at the selected day; mMonth is
	 * zero-based as in Calendar.
	 */
	private static int mYear;
    private static int mMonth;
    private static int mDay;
    private Animation rotation;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.day_list, container, false);
	}
    
    public void onStart() {
    	super.onStart();
    	
    	// Views and listeners are wired in onStart rather than onCreateView, so they are rebound
    	// on every start.
    	listView = (ListView)getView().findViewById(R.id.list);
    	
    	listView.setOnItemClickListener(theListListener);
		listView.setOnScrollListener(this);
    	empty = (RelativeLayout) getView().findViewById(R.id.empty);
    	
    	// A fresh receiver per start pairs with onStop, which detaches this fragment from the
    	// previous receiver.
    	mReceiver = new ResultWebservice(new Handler());
        mReceiver.setReceiver(this);
        
        imageLoader = new ImageLoader(getActivity());
        
        rotation = AnimationUtils.loadAnimation(getActivity(),
    			R.anim.rotate);
    	rotation.setRepeatCount(Animation.INFINITE);
		
    	plus = (ImageButton)getView().findViewById(R.id.plus);
		plus.setOnClickListener(this);
		
		mChangeDateButton = (ImageButton)getView().findViewById(R.id.action_calendar);
        
		// The dialog gets this fragment both as callback and as target; the target lets a dialog
		// rebuilt through the no-argument constructor still find its callback.
		mChangeDateButton.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	FragmentTransaction ft =  getFragmentManager().beginTransaction();
            	DatePickerFragment picker = new DatePickerFragment(ListDay.this);
            	picker.setTargetFragment(ListDay.this, 0);
    			picker.show(ft, "date_picker_dialog");           
            }
        });
        
		
		titleDay = (TextView)getView().findViewById(R.id.titleDay);
		
		context = getActivity();
		
		// Each start resets the selection to today before fetching, so a day chosen earlier is not
		// kept across a stop and start.
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
		GetEpisodesDate();
		
		
		AppRater.app_launched(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // A reply that comes after the screen has gone is dropped; onStart asks again.
        mReceiver.setReceiver(null);
    }
    
    public void onClick(View v) {
	    if (v.getId() == R.id.plus)
	        getActivity().onSearchRequested();
	}
    
    /**
     * Shows the help layout in a plain Dialog whose OK button only dismisses it.
     */
    public void onHelp(View v) {
	    final Dialog miso = new Dialog(getActivity());
	    miso.setContentView(R.layout.help_daylist);
		miso.setTitle(getActivity().getString(R.string.help_episodes_for_today));
		Button dialog_btn = (Button) miso.findViewById(R.id.buttonOk);
		dialog_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miso.dismiss();
			}
		});
		miso.show();
	}
    
    public void onConfig(View v) {
    	Intent recordIntent = new Intent(getActivity(), Settings.class);
		startActivity(recordIntent);
	}
    
    /**
     * Stores the picked date and refetches; monthOfYear is zero-based, the same form the dialog
     * was opened with.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    	mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        GetEpisodesDate();
    }
    
    public void GetEpisodesDate() {
    	// Builds a year-month-day string with zero padding: mMonth 1 and mDay 5 give "02" and
    	// "05". The host activity must be Main for the cast below.
    	String month = (mMonth+1) < 10 ? "0"+(mMonth+1) : String.valueOf((mMonth+1));
    	String day = (mDay) < 10 ? "0"+(mDay) : String.valueOf(mDay);
        date = mYear + "-" + month + "-" + day;
    	// The command string must match the one onReceiveResult checks, or the reply's episodes
    	// are ignored.
    	Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
    	intent.putExtra("receiver", mReceiver);
    	intent.putExtra("date", date);
    	intent.putExtra("command" , "FavouriteGET2");
    	((Main) getActivity()).callWebservice(intent);
	}
    
    public void onSearch(View v) {
	    getActivity().onSearchRequested();
	}
	// --- ON RECEIVE RESULT ---
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    	// Every reply is assumed to carry a "command" string, read before the result code is
    	// examined.
    	String command = resultData.getString("command");	
        switch (resultCode) {
        case FINISHED:
        	// Only the FavouriteGET2 reply fills the list, but the refresh button is stopped for
        	// any finished command.
        	if (command.equals("FavouriteGET2")) {
        		episodes = resultData.getParcelable("result");
        		try {
	    		    fillListEpisodes(episodes);
				} catch (IOException e) {}
        	}
        	((Main) getActivity()).setRefreshActionButtonState(false);
            break;
        case ERROR:
        	((Main) getActivity()).setRefreshActionButtonState(false);
        	// The error detail travels as an ErrorClass parcel under Intent.EXTRA_TEXT and is
        	// shown as a long toast.
        	ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);
        	Toast.makeText(context, error.getText(), Toast.LENGTH_LONG).show();
        default:
            break;
        }
    }
    
    /**
     * Converts each episode to a row, then installs a new adapter, so each reply replaces the list
     * rather than appending to it.
     */
    public int fillListEpisodes(CList_Episodes lepisodes) throws IOException {
	    List<CListArrayItem> items = new ArrayList<CListArrayItem>();
	    String rating;
	    String urlreal;
	    Integer i = 0;
	    for (CEpisode episode : lepisodes) {
	    	// Season 3 episode 12 gives "S03E12 " followed by the episode name.
	    	String seasonNum = episode.getSeasonNumber() < 10 ? "0"+episode.getSeasonNumber() : String.valueOf(episode.getSeasonNumber());
	    	String episodeNum = episode.getEpisodeNumber() < 10 ? "0"+episode.getEpisodeNumber() : String.valueOf(episode.getEpisodeNumber());
	    	String title = "S"+seasonNum+"E"+episodeNum+" "+episode.getEpisodeName();
	    	if (!episode.getPoster().equals("")) urlreal = url+episode.getPoster(); else urlreal = url+episode.getFilename();
	    	// Counts above 999 are shown in thousands by integer division: 1500 becomes "1k",
	    	// while 999 stays "999".
	    	if (episode.getRatingCount() > 999) rating = String.valueOf(episode.getRatingCount()/1000)+"k"; else rating = String.valueOf(episode.getRatingCount());
	    	String subtitulo = getString(R.string.nooverview);
	    	// Episodes with an empty overview show the nooverview string instead.
	    	if (!episode.getOverview().equals("")) subtitulo = episode.getOverview();
		    items.add(new CListArrayItem(urlreal, title, subtitulo, String.valueOf(episode.getId()), rating));
		    i = i + 1;
	    }
	    MyOffers = items;
	    
	    // The empty view is shown only when the day has no episodes.
	    if (lepisodes.isEmpty()) {
	    	empty.setVisibility(View.VISIBLE);
	    } else {
	   		empty.setVisibility(View.GONE);
	    }
	    
	    String[] monthNames = getResources().getStringArray(R.array.months);
		// Joins the episodes_for_ string with the requested date, formatted by Utils.getDate using
		// the localized month names.
		titleDay.setText(getActivity().getString(R.string.episodes_for_)+Utils.getDate(date,monthNames));
	    adapter = new CListArrayAdapter(context,R.layout.single_episode, MyOffers);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE); 
		listView.setScrollingCacheEnabled(false);
		EpisodesList = listView;
		return 1;
   }
    
    static public class DatePickerFragment extends DialogFragment
    implements DatePickerDialog.OnDateSetListener {
	
    	private DatePickerDialog.OnDateSetListener mFragment;

    	// Used when the framework restores the dialog; the callback is then the target fragment.
    	public DatePickerFragment() {
    	}

	    @SuppressLint("ValidFragment")
		public DatePickerFragment(DatePickerDialog.OnDateSetListener callback){
		   mFragment = callback;
	    }

	    /**
	     * After the framework recreates the dialog, mFragment is null, so the target set by the
	     * calendar button supplies the callback.
	     */
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Start the picker at the currently selected date
	        if (mFragment == null)
	        	mFragment = (DatePickerDialog.OnDateSetListener) getTargetFragment();

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), mFragment, mYear, mMonth, mDay);
	    }
	    
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        // The chosen date is delivered to the callback passed to the constructor
	    }
    }
    
    /**
     * Only scroll state changes matter here; position updates are ignored.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Pause fetcher to ensure smoother scrolling when
		// flinging
		int first = view.getFirstVisiblePosition();
		final int count = view.getChildCount();
		// Scroll events can arrive before the first reply has created an adapter.
		if (adapter == null) return;

		// Marks scrolling only when the list is moving, is away from the top and its visible range
		// fits the adapter; any other state, including idle, clears the flag and calls
		// notifyDataSetChanged so rows redraw with their images.
		if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& ((first + count) <= adapter.getCount()) && first!=0) {
			scrolling = true;

		} else {

			scrolling = false;
			// Unpause and refresh adapter
			adapter.notifyDataSetChanged();
		}
	}

	public class CListArrayAdapter extends ArrayAdapter<CListArrayItem> {

		private List<CListArrayItem> items;
		private int layoutID;
		private LayoutInflater inflater;

		/**
		 * Keeps the same list object it passes to ArrayAdapter, so getCount and getItem read it
		 * directly.
		 */
		public CListArrayAdapter(Context context, int textViewResourceId, List<CListArrayItem> items) {
			super(context, textViewResourceId, items);
			this.layoutID = textViewResourceId;
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public CListArrayItem getItem(int index) {
			return this.items.get(index);
		}

		public long getItemId(int position) {
			return items.indexOf(items.get(position));
		}

		/**
		 * Reuses convertView when offered and inflates single_episode otherwise; child views are
		 * found by tag, so the layout must tag them imgoffer, title, subtitulo and date.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			

			if (convertView != null) {
				view = convertView;
			} else {
				inflater.inflate(layoutID, null);
				view = inflater.inflate(R.layout.single_episode, null);
			}
			
			CListArrayItem item = items.get(position);
			
			ImageView imageView = (ImageView) view.findViewWithTag("imgoffer");
			// While scrolling, or when a row has no image URL, an empty string is passed to the
			// loader in place of the URL.
			if (!scrolling && !item.imgoffer.equals(""))
		  	{
		  		imageLoader.DisplayImage(item.imgoffer, imageView);
		  	} else {
		  		imageLoader.DisplayImage("", imageView);
		  	}
			
			TextView titleView = (TextView) view.findViewWithTag("title");
			titleView.setText(item.title);
			
			TextView subtitleView = (TextView) view.findViewWithTag("subtitulo");
			subtitleView.setText(item.subtitulo);
			
			TextView dateView = (TextView) view.findViewWithTag("date");
			// The singular string is used only when idimg is exactly "1"; any other value takes
			// the plural string.
			if (item.idimg.equals("1")) {
				dateView.setText(getString(R.string.a)+item.idimg+getString(R.string.sing_people_like_this));
			} else {
				dateView.setText(getString(R.string.a)+item.idimg+getString(R.string._people_like_this));
			}
			
			return view;
		}
	}
	
	/**
	 * Maps the row back to its episode by comparing the row id with each episode's id; if several
	 * match the last one wins, and if none match the bundle has no "episode".
	 */
	public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			CListArrayItem item = MyOffers.get(position);
			String nid = item.id;
			Bundle contenedor = new Bundle();
			for(CEpisode epi : episodes){
				if (nid.equals(epi.getId().toString())) {
					contenedor.putParcelable("episode", epi);
				}
			}
	
			Fragment newFragment = new Episode();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
	
			newFragment.setArguments(contenedor);
			// Added to the back stack so Back returns to this list.
			transaction.replace(R.id.content_frame, newFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	};
}
