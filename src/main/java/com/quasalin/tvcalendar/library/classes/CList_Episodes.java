/*
 * A list of CEpisode that can travel in a Parcel. writeToParcel writes the count and then a fixed
 * sequence of fields for each episode. The Parcel constructor clears the list and reads that
 * sequence back into new CEpisode objects. Both sides must keep the same order, since a Parcel has
 * no field names.
 */
package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CList_Episodes extends ArrayList<CEpisode> implements Parcelable {

	/**
	 * Parcel looks up this field by name to rebuild a list through the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {    
		public CList_Episodes createFromParcel(Parcel in) {        
			return new CList_Episodes(in);    
		}    
		
		public CList_Episodes[] newArray(int size) {    
			return null;    
		}
	};

	public CList_Episodes() {
		super();
	}

 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // Layout: one int count, then 18 values per episode, so an empty list writes only a 0.
        int size = this.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
			CEpisode episodes=this.get(i);
    	    dest.writeInt(episodes.getId());
    	    dest.writeString(episodes.getDirector());
    	    dest.writeString(episodes.getEpisodeName());
    	    dest.writeInt(episodes.getEpisodeNumber());
    	    dest.writeString(episodes.getFirstAired());
    	    dest.writeString(episodes.getGuestStars());
    	    dest.writeString(episodes.getOverview());
    	    dest.writeInt(episodes.getRating());
    	    dest.writeInt(episodes.getRatingCount());
    	    dest.writeInt(episodes.getSeasonNumber());
    	    dest.writeString(episodes.getWriter());
    	    dest.writeString(episodes.getFilename());
    	    dest.writeInt(episodes.getLastUpdated());
    	    dest.writeInt(episodes.getSeriesId());
    	    dest.writeString(episodes.getPoster());
    	    // Booleans are written as 1 or 0; the read side treats any value above 0 as true.
    	    if (episodes.getCheck()) dest.writeInt(1); else dest.writeInt(0);   
    	    if (episodes.getOk()) dest.writeInt(1); else dest.writeInt(0);   
    	    if (episodes.getKo()) dest.writeInt(1); else dest.writeInt(0); 
		}

		
	}
	
	public CList_Episodes(Parcel in) {
		readfromParcel(in);
	}
	
    private void readfromParcel(Parcel in) {
        this.clear();

        int size = in.readInt();

		// Each read must match the type and position of the write above; a single mismatch shifts
		// every later field and episode.
		for (int i = 0; i < size; i++) {
			CEpisode episodes=new CEpisode();
        	episodes.setId(in.readInt());
        	episodes.setDirector(in.readString());
    	    episodes.setEpisodeName(in.readString());
    	    episodes.setEpisodeNumber(in.readInt());
    	    episodes.setFirstAired(in.readString());
    	    episodes.setGuestStars(in.readString());
    	    episodes.setOverview(in.readString());
    	    episodes.setRating(in.readInt());
    	    episodes.setRatingCount(in.readInt());
    	    episodes.setSeasonNumber(in.readInt());
    	    episodes.setWriter(in.readString());
    	    episodes.setFilename(in.readString());
    	    episodes.setLastUpdated(in.readInt());
    	    episodes.setSeriesId(in.readInt());
    	    episodes.setPoster(in.readString());
    	    episodes.setCheck(in.readInt()>0);
    	    episodes.setOk(in.readInt()>0);
    	    episodes.setKo(in.readInt()>0);

			this.add(episodes);
		}
       
    }

}
