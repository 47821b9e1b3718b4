/*
 * A list of CShow that can travel in a Parcel. writeToParcel writes the count and then 25 values
 * for each show, in a fixed order. The Parcel constructor clears the list and reads the same
 * sequence back into new CShow objects. Adding a field to CShow means adding it at the same
 * position on both sides.
 */
package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/*
 * Array de series
 */

public class CList_Shows extends ArrayList<CShow> implements Parcelable {

	/**
	 * Parcel looks up this field by name to rebuild the list.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {    
		public CList_Shows createFromParcel(Parcel in) {        
			return new CList_Shows(in);    
		}    
		
		public CList_Shows[] newArray(int size) {    
			return null;    
		}
	};

	public CList_Shows() {
		super();
	}

 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

        // An int count comes first, so the reader knows how many 25-value groups follow; an empty
        // list writes only 0.
        int size = this.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
        	CShow shows=this.get(i);
        	dest.writeInt(shows.getId());
        	dest.writeString(shows.getActors());
        	dest.writeString(shows.getAirsDayOfWeek());
        	dest.writeString(shows.getAirsTime());
        	dest.writeString(shows.getContentRating());
        	dest.writeString(shows.getFirstAired());
        	dest.writeString(shows.getGenre());
        	dest.writeString(shows.getImdbId());
        	dest.writeString(shows.getNetwork());
        	dest.writeString(shows.getOverview());
        	dest.writeInt(shows.getRating());
        	dest.writeInt(shows.getRatingCount());
        	dest.writeInt(shows.getRuntime());
        	dest.writeInt(shows.getSeriesId());
        	dest.writeString(shows.getSeriesName());
        	dest.writeString(shows.getStatus());
        	dest.writeString(shows.getBanner());
        	dest.writeString(shows.getFanart());
        	dest.writeInt(shows.getLastUpdated());
        	dest.writeString(shows.getPoster());
        	// The three flags are written as 1 or 0, and on reading any value above 0 counts as
        	// true.
        	if (shows.getSubscribe()) dest.writeInt(1); else dest.writeInt(0);   
        	if (shows.getOk()) dest.writeInt(1); else dest.writeInt(0);   
        	if (shows.getKo()) dest.writeInt(1); else dest.writeInt(0);    
        	dest.writeInt(shows.getSeasons());
        	dest.writeInt(shows.getMisoId());

		}

		
	}
	
	public CList_Shows(Parcel in) {
		readfromParcel(in);
	}
	
    private void readfromParcel(Parcel in) {
        this.clear();

        int size = in.readInt();

		// This order mirrors writeToParcel: seasons and MisoId are last, after the three flags.
		for (int i = 0; i < size; i++) {
			CShow shows=new CShow();
        	shows.setId(in.readInt());
        	shows.setActors(in.readString());
        	shows.setAirsDayOfWeek(in.readString());
        	shows.setAirsTime(in.readString());
        	shows.setContentRating(in.readString());
        	shows.setFirstAired(in.readString());
        	shows.setGenre(in.readString());
        	shows.setImdbId(in.readString());
        	shows.setNetwork(in.readString());
        	shows.setOverview(in.readString());
        	shows.setRating(in.readInt());
        	shows.setRatingCount(in.readInt());
        	shows.setRuntime(in.readInt());
        	shows.setSeriesId(in.readInt());
        	shows.setSeriesName(in.readString());
        	shows.setStatus(in.readString());
        	shows.setBanner(in.readString());
        	shows.setFanart(in.readString());
        	shows.setLastUpdated(in.readInt());
        	shows.setPoster(in.readString());
        	shows.setSubscribe(in.readInt()>0);
        	shows.setOk(in.readInt()>0);
        	shows.setKo(in.readInt()>0);
        	shows.setSeasons(in.readInt());
			shows.setMisoId(in.readInt());
			this.add(shows);
		}
       
    }

}
