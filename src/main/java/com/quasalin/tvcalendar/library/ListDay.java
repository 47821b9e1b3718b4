/*
 * Shows the episodes airing on one chosen day as a list, and opens an episode's detail screen when
 * a row is tapped. On each start the fragment binds its views, resets the day to today and sends a
 * "FavouriteGET2" request with a yyyy-MM-dd date through the hosting Main activity. The reply
 * comes back through the ResultWebservice receiver into onReceiveResult, which passes the episode
 * list to fillListEpisodes to build the rows and a new adapter. Picking a day in the date dialog
 * writes the static year, month and day fields, which the dialog also reads for its default, and
 * repeats the request. A static scrolling flag, set by the scroll listener, tells the adapter to
 * hold back real images while the list moves.
 */
package com.quasalin.tvcalendar.library;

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

/**
 * Acts as its own web-service receiver, scroll listener, click listener for the plus button and
 * date-set listener for the picker dialog, so all of these callbacks land on this one instance.
 */
public class ListDay extends Fragment implements ResultWebservice.Receiver, AbsListView.OnScrollListener, View.OnClickListener,DatePickerDialog.OnDateSetListener {
	public ImageLoader imageLoader;
	private RelativeLayout empty;
	private Animation rotation;
	private ImageButton plus;
	private TextView titleDay;
	/**
	 * Rows currently shown; the row click handler indexes it by list position, so it must stay the
	 * same list the adapter was built from.
	 */
	private List<CListArrayItem> MyOffers;
	private CListArrayAdapter adapter;
	public ResultWebservice mReceiver;
	/**
	 * Static, so the flag is shared by every instance of this fragment and by each adapter it
	 * creates.
	 */
	private static boolean scrolling=false;
	private static final int RUNNING = 0;  // Status for Callback - Running...
	private static final int FINISHED = 1; // Status for Callback - Finished!
	private static final int ERROR = 2;  // Status for Callback - Error!
	private ImageButton mChangeDateButton;
	private String date;
	protected CList_Shows Shows;
	
	 /**
	  * Static so the nested static DatePickerFragment can read them as the picker's default; month
	  * is zero-based, as Calendar gives it.
	  */
	 private static int mYear;
	 private static int mMonth;
	 private static int mDay;
	 
	 static final int DATE_DIALOG_ID = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.day_list, container,	false);
	
		return view;
	}
	@Override
	public void onStart() {
		super.onStart();
		 
		// Views are looked up in onStart rather than onCreateView, so this setup runs again, with
		// a fresh receiver and loader, every time the fragment becomes visible.
		listView= (ListView)this.getView().findViewById(R.id.list);
		listView.setOnItemClickListener(theListListener);
		listView.setOnScrollListener(this);	
		empty=(RelativeLayout) this.getView().findViewById(R.id.empty);
		
		// The Handler is created on the calling thread, here the UI thread, which is where the
		// receiver posts results so onReceiveResult can touch views.
		mReceiver = new ResultWebservice(new Handler());
		mReceiver.setReceiver(this);
		 imageLoader=new  ImageLoader(this.getActivity());
		 //-- Botón plus---------------------
		 rotation=AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate );
			rotation.setRepeatCount(Animation.INFINITE); 
			plus=(ImageButton) this.getView().findViewById(R.id.plus);
			plus.setOnClickListener(this);
			//--fin botón plus---------------------
			
			//-- Botón del calendario---------------
			 mChangeDateButton =(ImageButton) this.getView().findViewById(R.id.action_calendar);
			
			mChangeDateButton.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	 FragmentTransaction ft = getFragmentManager().beginTransaction();
	                     DialogFragment newFragment = new DatePickerFragment(ListDay.this);
	                     // Setting the target lets a dialog rebuilt by the framework, which loses
	                     // the constructor argument, find this fragment again as its listener.
	                     newFragment.setTargetFragment(ListDay.this, 0);
	                     newFragment.show(ft, "date_picker_dialog");
				}
	            });
			titleDay=(TextView) this.getView().findViewById(R.id.titleDay);
			//Final del calendario


		context=this.getActivity();
		 // Resets the day to today on every start, so a day picked earlier is not kept after the
		 // fragment stops and starts again.
		 final Calendar c = Calendar.getInstance();
	     mYear = c.get(Calendar.YEAR);
	     mMonth = c.get(Calendar.MONTH);
	     mDay = c.get(Calendar.DAY_OF_MONTH);
	    

		// Must come after the receiver and context are set, since the request carries the receiver
		// and the intent is built with the context.
		GetEpisodesDate();
		AppRater.app_launched(this.getActivity());
	}
	
	@Override
	public void onClick(View v) {
		
		int id=v.getId();
		// Only the plus button is routed here; the calendar button has its own listener.
		if (id == R.id.plus)
			this.getActivity().onSearchRequested();

	}

	/**
	 * Shows the help layout in a plain dialog whose OK button dismisses it.
	 */
	public void onHelp(View v){

		final Dialog miso = new Dialog(this.getActivity());
		miso.setContentView(R.layout.help_daylist);
		miso.setTitle(this.getActivity().getString(R.string.help_episodes_for_today));
		Button dialog_btn = (Button) miso.findViewById(R.id.buttonOk);
		dialog_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				miso.dismiss();

			}
		});
		miso.show();

	}
	/**
	 * Opens the Settings activity on top of the current one.
	 */
	public void onConfig(View v){
		Intent recordIntent = new Intent(this.getActivity(), Settings.class);
		this.startActivity(recordIntent);

	}
	//Para guardar el dato del calendario
	@Override
	public void onDateSet(DatePicker view, int year, int month,
			int day) {
		// Writing the shared static fields first means both the request below and the next opening
		// of the picker use the new day.
		mYear = year;
		mMonth = month;
		mDay = day;
		
		
		GetEpisodesDate();
		
	}
	//Para obtener los episodios con la api por fecha
	public void GetEpisodesDate(){
		//Para formatear los parametros de la fecha en la API
		String month;
		// Calendar months start at 0, so one is added; a month index of 1 becomes "02" and a day
		// of 5 becomes "05", giving a date of the form year-02-05.
		if ((mMonth+1)<10)
           month="0"+(mMonth+1);
		
		else
	     month=String.valueOf(mMonth+1);
		String day;
		if ((mDay)<10)
	           day="0"+mDay;
		else
			day=String.valueOf(mDay);
		
		 date=mYear+"-"+month+"-"+day;
	//Fin de los parametros	
	 Intent intent = new Intent(Intent.ACTION_SYNC, null, context, Webservice.class);
	 // The receiver travels in the intent so the service can report RUNNING, FINISHED or ERROR
	 // back to this fragment.
	 intent.putExtra("receiver", mReceiver);
	 intent.putExtra("date", date);
	 intent.putExtra("command", "FavouriteGET2");
	 ((Main) getActivity()).callWebservice(intent);
	 }
	
	public void onSearch(View v){
		this.getActivity().onSearchRequested();
	
	}
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		String command=resultData.getString("command");
		// RUNNING needs no action; FINISHED and ERROR both switch off the activity's refresh
		// indicator.
		switch (resultCode) {
		case RUNNING:
			break;
		case FINISHED:
			// Only the "FavouriteGET2" reply fills the list; a FINISHED result for any other
			// command just turns the refresh indicator off.
			if (command.equals("FavouriteGET2")){
				episodes=resultData.getParcelable("result");
				 
			try {
				fillListEpisodes(episodes);
			} catch (IOException e) {
			}}

			((Main) getActivity()).setRefreshActionButtonState(false);

			break;
		case ERROR:
			((Main) getActivity()).setRefreshActionButtonState(false);

			// The service puts an ErrorClass under EXTRA_TEXT, and its text is shown as a long
			// toast.
			ErrorClass error = resultData.getParcelable(Intent.EXTRA_TEXT);

			Toast.makeText(context, error.getText(), Toast.LENGTH_LONG).show();


			break;
		}

	}

	
	/**
	 * Inner rather than static, because getView uses the fragment's image loader, its getString
	 * and the shared scrolling flag.
	 */
	public class CListArrayAdapter extends  ArrayAdapter<CListArrayItem>

	{
	    private int layoutID;
	    private List<CListArrayItem> items;
	    private LayoutInflater inflater;
	 
	    // Constructor
	    public CListArrayAdapter(Context context, int layoutID, List<CListArrayItem> items) {  
	        super(context, layoutID, items);     //  THIS CALL NEEDED, IGNORE ANY WARNING!    
	      
	        // Store passed in values into local member variables
	        this.layoutID=layoutID;
	        this.items=items;    

	        // setup inflator for this View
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
	        // indexOf returns the first equal element, so the id equals the position unless an
	        // equal item appears earlier in the list.
	        return items.indexOf(items.get(position));
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // New rows are inflated from single_episode, and their child views are found by tag
	        // rather than by id.
	        View view = convertView;        // re-use an existing view, if one is supplied
	 
	        if (view == null)               // otherwise inflate a new view from the layout referenced
	        {
	            // ignore returned view, will use original convertView variable as return value
	        	inflater.inflate(layoutID, null);                 
	        	
	        	view=inflater.inflate(R.layout.single_episode, null);
	            
	        }
	       
	        CListArrayItem item = items.get(position);

	        // Set image
	        ImageView imageView = (ImageView) view.findViewWithTag("imgoffer");
	        // The real image address goes to the loader only when the list is not scrolling and
	        // the item has one; otherwise an empty address is passed, and the idle-state refresh
	        // in onScrollStateChanged redraws the row with its image.
	        if (scrolling||item.imgoffer.equals(""))
	            imageLoader.DisplayImage("", imageView);
	        else
	        	imageLoader.DisplayImage(item.imgoffer, imageView);

	        // Set text
	        TextView titleView = (TextView) view.findViewWithTag("title");       
	        titleView.setText(item.title);

	        TextView subtitleView = (TextView) view.findViewWithTag("subtitulo");
	        subtitleView.setText(item.subtitulo);
	        
	        TextView dateView = (TextView) view.findViewWithTag("date");
	        // Picks the singular "people like this" text when the value is exactly "1", and the
	        // plural text otherwise.
	        if (item.idimg.equals("1"))
	            dateView.setText(getString(R.string.a)+item.idimg+getString(R.string.sing_people_like_this));
	        else dateView.setText(getString(R.string.a)+item.idimg+getString(R.string._people_like_this));
	      
	        return view;
	    }
	 
	}//---final---List---adapter-----------------------
	
	/**
	 * Turns each episode into one row, swaps in a new adapter and updates the empty view and the
	 * day title; it always returns 1.
	 */
	public int fillListEpisodes(CList_Episodes lepisodes) throws IOException{
		List<CListArrayItem> items = new ArrayList<CListArrayItem>();
		Integer i=0;
		for (CEpisode episodes: lepisodes){
			//Para poner los 0 en las T y E de los episodios
			String seasonNum;
			String episodeNum;
			// Pads season and episode numbers to two digits, so season 3, episode 12 gives a title
			// starting "S03E12".
			if (episodes.getSeasonNumber()<10)
				seasonNum="0"+episodes.getSeasonNumber();
			else
				seasonNum=String.valueOf(episodes.getSeasonNumber());
			
			if (episodes.getEpisodeNumber()<10)
				episodeNum="0"+episodes.getEpisodeNumber();
			else
				episodeNum=String.valueOf(episodes.getEpisodeNumber());
			//Fin de poner ceros
			String title="S"+seasonNum+"E"+episodeNum+" "+episodes.getEpisodeName();
		    // The image path uses the poster when there is one and falls back to the filename,
		    // both joined to the banner prefix.
		    String urlreal;
		    if (!episodes.getPoster().equals(""))
		     urlreal=url+episodes.getPoster();
		    else
		     urlreal=url+episodes.getFilename();
			String rating;
			// Counts above 999 are shown in thousands; with an integer count of 1500 the label is
			// "1k".
			if (episodes.getRatingCount()>999)
				rating=episodes.getRatingCount()/1000+"k";
			else
				rating=String.valueOf(episodes.getRatingCount());
			String subtitulo=this.getString(R.string.nooverview);
			if(!episodes.getOverview().equals(""))
				subtitulo=episodes.getOverview();
			
			// The episode id is kept as text in the row so the click handler can find the matching
			// episode again.
			String id=String.valueOf(episodes.getId());
			items.add(new CListArrayItem(urlreal, title, subtitulo, id, rating));
			i++;
		}
		
		this.MyOffers=items;
		// The empty view is shown only when the reply held no episodes.
		if(lepisodes.isEmpty())
			empty.setVisibility(View.VISIBLE);
			else
				empty.setVisibility(View.GONE);
		String[] monthNames=this.getResources().getStringArray(R.array.months);
		titleDay.setText(this.getActivity().getString(R.string.episodes_for_)+Utils.getDate(date, monthNames));
		// A new adapter is built on every reply instead of refreshing the old one, and the scroll
		// listener relies on this field being set.
		adapter=new CListArrayAdapter(context, R.layout.single_episode, MyOffers);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setScrollingCacheEnabled(false);
		EpisodesList=listView;	

		return 1;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	 {
		 int first = view.getFirstVisiblePosition();
		 int count = view.getChildCount();
		 // Scroll events can arrive before the first reply has created an adapter.
		 if(adapter == null) return;
		 // Images are switched back on when scrolling stops, when the visible range runs past the
		 // end of the data or when the top row is showing; the notify call then redraws the
		 // visible rows with their real images.
		 if(scrollState == SCROLL_STATE_IDLE || ((first+count) > (adapter.getCount())) || first==0)
		 {
		  scrolling=false;
		  adapter.notifyDataSetChanged();
		 }
		 else scrolling=true;
	 }
	
		private ListView EpisodesList= null;
		private Context context=null;
		
		private ListView listView= null;

		//----Lista de episodios-----------------------------------------
		private CList_Episodes episodes = null;
		
		/**
		 * Finds the tapped row's episode by comparing ids as strings; if two episodes match, the
		 * last one overwrites the bundle entry, and if none matches, the Episode fragment gets an
		 * empty bundle.
		 */
		public AdapterView.OnItemClickListener theListListener = new AdapterView.OnItemClickListener(){

			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				CListArrayItem item = MyOffers.get(position);
				String nid=item.id;
				Bundle contenedor=new Bundle();
				for(CEpisode epi:episodes){
					
				if(nid.equals(epi.getId().toString()))
					{
					contenedor.putParcelable("episode", epi); 
			
					}	
				}
				// Replaces the content frame with the episode screen and adds the change to the
				// back stack, so Back returns to this list.
				Fragment newFragment = new Episode();
		         FragmentTransaction transaction =ListDay.this.getFragmentManager().beginTransaction();
		         newFragment.setArguments(contenedor);
		        
		         // Replace whatever is in the fragment_container view with this fragment,
		         // and add the transaction to the back stack
		         transaction.replace(R.id.content_frame, newFragment); 
		         transaction.addToBackStack(null);

		         // Commit the transaction
		         transaction.commit();	

			}
		

		};
		/**
		 * The dialog reports the chosen date straight to the callback given here, which is
		 * ListDay.onDateSet; when the framework restores the dialog, the callback is the target
		 * fragment. This class's own onDateSet does nothing.
		 */
		public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
			private DatePickerDialog.OnDateSetListener mFragment;

			/**
			 * The framework needs the no-argument constructor to rebuild the dialog; an instance
			 * built this way takes its listener from the target fragment.
			 */
			public DatePickerFragment() {
			}

			/**
			 * Lint normally rejects fragments with constructor arguments; the suppression allows
			 * this one, which the calendar button uses.
			 */
			@SuppressLint("ValidFragment")
			public DatePickerFragment(DatePickerDialog.OnDateSetListener callback){
				mFragment = callback;
		     }
		
		    @Override
		    public Dialog onCreateDialog(Bundle savedInstanceState) {
		        // Use the last selected date as the default date in the picker

		        if (mFragment == null)
		        	mFragment = (DatePickerDialog.OnDateSetListener) getTargetFragment();
		        // Create a new instance of DatePickerDialog and return it
		        return new DatePickerDialog(getActivity(), mFragment, mYear, mMonth, mDay);
		    }

			/**
			 * Left empty because the DatePickerDialog is given mFragment, not this object, as its
			 * listener.
			 */
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
			}
		}
	    /**
	     * Undoes the work of onStart: the loader is cleared, and the receiver is unhooked before
	     * onStart builds a new one.
	     */
	    @Override
	    public void onStop() {
			super.onStop();
			imageLoader.clearWithoutRecycling();
			// A reply that comes after the screen has gone is dropped; onStart asks again.
			mReceiver.setReceiver(null);

		}
	    /**
	     * Unlike onStop, this calls the loader's full clear rather than clearWithoutRecycling.
	     */
	    public void freeMem(){
			imageLoader.clear();
	    }
		
		/**
		 * Prefix joined to each episode's poster or filename to form the address the row's image
		 * is loaded from.
		 */
		private String url="http://www.images.example/banners/";

}
