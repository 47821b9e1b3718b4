/*
 * Holds the statistics that the Statistics screen receives under "result": four Integer counts and
 * two strings. The no-argument constructor starts from zeros and empty strings. writeToParcel
 * writes the four ints and then the two strings, and the Parcel constructor reads them back in
 * that order through the setters.
 */
package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

public class CStatistics implements Parcelable {

	public Integer getShows() {
		return shows;
	}

	public void setShows(Integer shows) {
		this.shows = shows;
	}

	public Integer getEpisodes() {
		return episodes;
	}

	public void setEpisodes(Integer episodes) {
		this.episodes = episodes;
	}

	public Integer getTime_watching() {
		return time_watching;
	}

	public void setTime_watching(Integer time_watching) {
		this.time_watching = time_watching;
	}

	public Integer getEpisodes_missing() {
		return episodes_missing;
	}

	public void setEpisodes_missing(Integer episodes_missing) {
		this.episodes_missing = episodes_missing;
	}

	public String getBest_show() {
		return best_show;
	}

	public void setBest_show(String best_show) {
		this.best_show = best_show;
	}

	public String getWorst_voted() {
		return worst_voted;
	}

	public void setWorst_voted(String worst_voted) {
		this.worst_voted = worst_voted;
	}


	private Integer shows; 
	private Integer episodes; 
	private Integer time_watching; 
	private Integer episodes_missing; 
	private String best_show; 
	private String worst_voted; 
	

	/**
	 * Starting at zero matters because writeToParcel unboxes the four Integers, and a null there
	 * would throw.
	 */
	public CStatistics(){
		setShows(0);
		setEpisodes(0);
		setTime_watching(0);
		setEpisodes_missing(0);
		setBest_show("");
		setWorst_voted("");
    }
    
    public CStatistics(Parcel parcel) {
	    readFromParcel(parcel);
	}
    
    public void recycle(){
    	try {
    		finalize();
    	}catch (Throwable e) {
        		e.printStackTrace();
		}

    }

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
  		dest.writeInt(shows);  
  		dest.writeInt(episodes);  
  		dest.writeInt(time_watching);  
  		dest.writeInt(episodes_missing);  
  		dest.writeString(best_show);  
  		dest.writeString(worst_voted);  

    }

    /**
     * Parcel uses this to rebuild a CStatistics; newArray returns an array of the requested size.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

	        public CStatistics createFromParcel(Parcel in) {

	            return new CStatistics(in);
	        }
	
	        public CStatistics[] newArray(int size) {
	
	            return new CStatistics[size];
	        }
	
	    };

    /**
     * The order must match writeToParcel: four ints, then best_show and worst_voted.
     */
    private void readFromParcel(Parcel in) {

 		setShows(in.readInt());
 		setEpisodes(in.readInt());
 		setTime_watching(in.readInt());
 		setEpisodes_missing(in.readInt());
 		setBest_show(in.readString());
 		setWorst_voted(in.readString());

    }



}
