/*
 * Fetches the user's viewing statistics through the hosting Main activity and shows them. onStart
 * binds the views, makes this fragment the receiver of a ResultWebservice and sends an intent with
 * command "Statistics". The reply reaches onReceiveResult, which stores the CStatistics and calls
 * fillStatistics to fill the texts and the watched-episodes bar. fillStatistics also sets total
 * and last, the range that showProgress and ProgressTask step the bar through. onStop detaches the
 * receiver, so replies are handled only between onStart and onStop.
 */
package com.quasalin.tvcalendar.library;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.quasalin.common.AppRater;
import com.quasalin.common.ResultWebservice;
import com.quasalin.common.Webservice;
import com.quasalin.tvcalendar.library.classes.CStatistics;
import com.quasalin.tvcalendar.library.classes.ErrorClass;
import com.quasalin.tvcalendar.library.classes.ImageLoader;

public class Statistics extends Fragment implements ResultWebservice.Receiver {

	static final int DATE_DIALOG_ID = 1;
	/**
	 * Result codes carried by each reply; onReceiveResult switches on them and ignores any other
	 * value.
	 */
	private static final int RUNNING = 0;
	private static final int FINISHED = 1;
	private static final int ERROR = 2;
 
	private TextView following_shows; 
	private TextView following_episodes; 
	private TextView time_watching; 
	private TextView episodes_missing; 
	private TextView best_show; 
	private TextView worst_voted; 

	/**
	 * Null until the first successful reply, which is why the error branch redraws only when it is
	 * set.
	 */
	public CStatistics statistics = null;

	public ResultWebservice mReceiver;
	
	public ImageLoader imageLoader;


	ProgressBar prgs;
	ProgressTask task;

	/**
	 * Set by fillStatistics to watched plus missing episodes, and to watched episodes; together
	 * they bound the bar and ProgressTask's loop.
	 */
	public int total;
	public int last;

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	

    @Override
    public View onCreateView(LayoutInflater inflater, 
    		ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.statistics, container, false);
    }
    
    @Override
    public void onStart() {
    	super.onStart(); 

		imageLoader=new ImageLoader(this.getActivity());

		following_shows = (TextView) getView().findViewById(R.id.following_shows);
		following_episodes = (TextView) getView().findViewById(R.id.following_episodes);
		time_watching = (TextView) getView().findViewById(R.id.time_watching);
		episodes_missing = (TextView) getView().findViewById(R.id.episodes_missing);
		best_show = (TextView) getView().findViewById(R.id.best_show);
		worst_voted = (TextView) getView().findViewById(R.id.worst_voted);
		prgs=(ProgressBar) getView().findViewById(R.id.progressBar);

        mReceiver = new ResultWebservice(new Handler());
        mReceiver.setReceiver(this);
    
        // The receiver goes along as an extra so replies come back through this thread's Handler;
        // getActivity must be a Main, or the casts below throw.
        Intent intent = new Intent(Intent.ACTION_SYNC, null, this.getActivity(), Webservice.class); 
        intent.putExtra("receiver", mReceiver);
        intent.putExtra("command", "Statistics");
		((Main) getActivity()).setRefreshActionButtonState(true);
		((Main) getActivity()).callWebservice(intent);
    
		AppRater.app_launched(this.getActivity());
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
     	
    	String command = resultData.getString("command");
        switch (resultCode) {
            case RUNNING:
                break;
            case FINISHED:
            	// A finished reply for any other command only resets the refresh button.
            	if (command.equals("Statistics")){
					statistics = resultData.getParcelable("result");
					fillStatistics();
            	}
            	((Main) getActivity()).setRefreshActionButtonState(false);
                break;
            case ERROR:
				((Main) getActivity()).setRefreshActionButtonState(false);
				// Nothing to show yet if the first request failed
				if (statistics != null) {
					fillStatistics();
				}
            	// The error text comes as an ErrorClass under Intent.EXTRA_TEXT and is toasted
            	// after the last good data is redrawn.
            	ErrorClass error=resultData.getParcelable(Intent.EXTRA_TEXT);
				Toast.makeText(getActivity(), error.getText(), Toast.LENGTH_LONG).show();

            	break;
        }
    }
    
    public void fillStatistics(){

		following_shows.setText(String.valueOf(statistics.getShows()));
		following_episodes.setText(String.valueOf(statistics.getEpisodes()));
		// The value is split as minutes: 135 gives 2 hours and 15 minutes, and 125 prints as 2 and
		// 05 because of %02d.
		int hours=statistics.getTime_watching() / 60;
		int minutes=statistics.getTime_watching() % 60;

		// Only the two numbers are placeholders; the words come from string resources.
		String FORMAT="%d " + getString(R.string.hours) + " " + getString(R.string.and) + " %02d " + getString(R.string.minutes);
		time_watching.setText(String.format(FORMAT, hours, minutes));
		episodes_missing.setText(String.valueOf(statistics.getEpisodes_missing()));
		best_show.setText(statistics.getBest_show());
		worst_voted.setText(statistics.getWorst_voted());

	    // Example: 40 watched and 10 missing give a max of 50 and progress of 40, a bar four
	    // fifths full.
	    total=statistics.getEpisodes()+statistics.getEpisodes_missing();
	    last=statistics.getEpisodes();
	    
		prgs.setMax(total);
		prgs.setProgress(last);


    }
    
    public void onSearch(View v){
    	getActivity().onSearchRequested();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();

    	imageLoader.clearWithoutRecycling();

     }
    
    @Override
    public void onStop() {
      super.onStop();
      
      imageLoader.clearWithoutRecycling();
      // A reply that comes after the screen has gone is dropped; onStart asks again.
      mReceiver.setReceiver(null);
    }
    
    @Override
    public void onResume() {
      super.onResume();
    }
    
    public void freeMem(){
    	imageLoader.clear();
    }

    /**
     * Needs fillStatistics to have run first; a new task is made on each call because an AsyncTask
     * can execute only once.
     */
    public void showProgress(){  
	    task = new ProgressTask();
	    this.task.execute(last);

	}  
	    
	/**
	 * Valid only after showProgress, since task is null until then.
	 */
	public void stopProgress(){  
		    task.cancel(true);
	}  

	private class ProgressTask extends AsyncTask<Integer, Integer, Void>{  


	    @Override  
	    protected void onPreExecute() {  
	        super.onPreExecute();  

	        prgs.setMax(total); 
		    
	    }
	    @Override
	    protected void onCancelled() {
	    	prgs.setMax(0); 
			Log.v("Progress", "Cancelled");
	    }  
	    
	    @Override  
	    protected Void doInBackground(Integer... params) {  
	    	int i=params[0];

	        // The bound is inclusive, so last 40 and total 50 set 40 through 50. After a cancel
	        // the loop keeps counting but stops setting the bar, and an exception in one step is
	        // logged before the loop goes on.
	        for(i=params[0];i<=total;i++){
	        	try{  
			        
	        		boolean finish=isCancelled();
			        if(!finish){
			        	prgs.setProgress(i);
			        	Log.v("Progress", "increment "+i);
			        }
		        }catch(Exception e){
		        	Log.e("Error", e.toString());
		        }
	        }
	    
	        return null;  
	    }  
	  
	    @Override  
	    protected void onProgressUpdate(Integer... values) {  
		    prgs.setProgress(5);
		    Log.v("Progress", "Once");
	    }  
	  
	    @Override  
	    protected void onPostExecute(Void result) {
			Log.v("Progress", "Finished");
	    }  
	}  

}
