package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode as the TVAPI server returns it. It is written to a Parcel with the same fields, in
 * the same order, as CList_Episodes writes each of its episodes.
 */
public class CEpisode implements Parcelable {

	private Integer id;
	private String director;
	private String episodeName;
	private int episodeNumber;
	private String firstAired;
	private String guestStars;
	private String overview;
	private int rating;
	private int ratingCount;
	private int seasonNumber;
	private String writer;
	private String filename;
	private int lastUpdated;
	private int seriesId;
	private String poster;
	private boolean check;
	private boolean ok;
	private boolean ko;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getEpisodeName() {
		return episodeName;
	}

	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}

	public int getEpisodeNumber() {
		return episodeNumber;
	}

	public void setEpisodeNumber(int episodeNumber) {
		this.episodeNumber = episodeNumber;
	}

	public String getFirstAired() {
		return firstAired;
	}

	public void setFirstAired(String firstAired) {
		this.firstAired = firstAired;
	}

	public String getGuestStars() {
		return guestStars;
	}

	public void setGuestStars(String guestStars) {
		this.guestStars = guestStars;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public void setRatingCount(int ratingCount) {
		this.ratingCount = ratingCount;
	}

	public int getSeasonNumber() {
		return seasonNumber;
	}

	public void setSeasonNumber(int seasonNumber) {
		this.seasonNumber = seasonNumber;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(int lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public boolean getCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean getOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public boolean getKo() {
		return ko;
	}

	public void setKo(boolean ko) {
		this.ko = ko;
	}

	public CEpisode() {
	}

	public CEpisode(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(director);
		dest.writeString(episodeName);
		dest.writeInt(episodeNumber);
		dest.writeString(firstAired);
		dest.writeString(guestStars);
		dest.writeString(overview);
		dest.writeInt(rating);
		dest.writeInt(ratingCount);
		dest.writeInt(seasonNumber);
		dest.writeString(writer);
		dest.writeString(filename);
		dest.writeInt(lastUpdated);
		dest.writeInt(seriesId);
		dest.writeString(poster);
		dest.writeInt(check ? 1 : 0);
		dest.writeInt(ok ? 1 : 0);
		dest.writeInt(ko ? 1 : 0);
	}

	private void readFromParcel(Parcel in) {
		setId(in.readInt());
		setDirector(in.readString());
		setEpisodeName(in.readString());
		setEpisodeNumber(in.readInt());
		setFirstAired(in.readString());
		setGuestStars(in.readString());
		setOverview(in.readString());
		setRating(in.readInt());
		setRatingCount(in.readInt());
		setSeasonNumber(in.readInt());
		setWriter(in.readString());
		setFilename(in.readString());
		setLastUpdated(in.readInt());
		setSeriesId(in.readInt());
		setPoster(in.readString());
		setCheck(in.readInt() > 0);
		setOk(in.readInt() > 0);
		setKo(in.readInt() > 0);
	}

	public static final Parcelable.Creator<CEpisode> CREATOR = new Parcelable.Creator<CEpisode>() {

		public CEpisode createFromParcel(Parcel in) {
			return new CEpisode(in);
		}

		public CEpisode[] newArray(int size) {
			return new CEpisode[size];
		}
	};
}
