package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One show as the TVAPI server returns it, with this user's follow (subscribe) and like (ok) or
 * dislike (ko) flags. It is written to a Parcel with the same fields, in the same order, as
 * CList_Shows writes each of its shows.
 */
public class CShow implements Parcelable {
	private Integer id;
	private String actors;
	private String airsDayOfWeek;
	private String airsTime;
	private String contentRating;
	private String firstAired;
	private String genre;
	private String imdbId;
	private String network;
	private String overview;
	private int rating;
	private int ratingCount;
	private int runtime;
	private int seriesId;
	private String seriesName;
	private String status;
	private String banner;
	private String fanart;
	private int lastUpdated;
	private String poster;
	private Boolean subscribe;
	private boolean ok;
	private boolean ko;
	private int seasons;
	private int misoId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getActors() {
		return actors;
	}

	public void setActors(String actors) {
		this.actors = actors;
	}

	public String getAirsDayOfWeek() {
		return airsDayOfWeek;
	}

	public void setAirsDayOfWeek(String airsDayOfWeek) {
		this.airsDayOfWeek = airsDayOfWeek;
	}

	public String getAirsTime() {
		return airsTime;
	}

	public void setAirsTime(String airsTime) {
		this.airsTime = airsTime;
	}

	public String getContentRating() {
		return contentRating;
	}

	public void setContentRating(String contentRating) {
		this.contentRating = contentRating;
	}

	public String getFirstAired() {
		return firstAired;
	}

	public void setFirstAired(String firstAired) {
		this.firstAired = firstAired;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getImdbId() {
		return imdbId;
	}

	public void setImdbId(String imdbId) {
		this.imdbId = imdbId;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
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

	public int getRuntime() {
		return runtime;
	}

	public void setRuntime(int runtime) {
		this.runtime = runtime;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getFanart() {
		return fanart;
	}

	public void setFanart(String fanart) {
		this.fanart = fanart;
	}

	public int getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(int lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public Boolean getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(Boolean subscribe) {
		this.subscribe = subscribe;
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

	public int getSeasons() {
		return seasons;
	}

	public void setSeasons(int seasons) {
		this.seasons = seasons;
	}

	public int getMisoId() {
		return misoId;
	}

	public void setMisoId(int misoId) {
		this.misoId = misoId;
	}

	public CShow() {
	}

	public CShow(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(actors);
		dest.writeString(airsDayOfWeek);
		dest.writeString(airsTime);
		dest.writeString(contentRating);
		dest.writeString(firstAired);
		dest.writeString(genre);
		dest.writeString(imdbId);
		dest.writeString(network);
		dest.writeString(overview);
		dest.writeInt(rating);
		dest.writeInt(ratingCount);
		dest.writeInt(runtime);
		dest.writeInt(seriesId);
		dest.writeString(seriesName);
		dest.writeString(status);
		dest.writeString(banner);
		dest.writeString(fanart);
		dest.writeInt(lastUpdated);
		dest.writeString(poster);
		dest.writeInt(subscribe ? 1 : 0);
		dest.writeInt(ok ? 1 : 0);
		dest.writeInt(ko ? 1 : 0);
		dest.writeInt(seasons);
		dest.writeInt(misoId);
	}

	private void readFromParcel(Parcel in) {
		setId(in.readInt());
		setActors(in.readString());
		setAirsDayOfWeek(in.readString());
		setAirsTime(in.readString());
		setContentRating(in.readString());
		setFirstAired(in.readString());
		setGenre(in.readString());
		setImdbId(in.readString());
		setNetwork(in.readString());
		setOverview(in.readString());
		setRating(in.readInt());
		setRatingCount(in.readInt());
		setRuntime(in.readInt());
		setSeriesId(in.readInt());
		setSeriesName(in.readString());
		setStatus(in.readString());
		setBanner(in.readString());
		setFanart(in.readString());
		setLastUpdated(in.readInt());
		setPoster(in.readString());
		setSubscribe(in.readInt() > 0);
		setOk(in.readInt() > 0);
		setKo(in.readInt() > 0);
		setSeasons(in.readInt());
		setMisoId(in.readInt());
	}

	public static final Parcelable.Creator<CShow> CREATOR = new Parcelable.Creator<CShow>() {

		public CShow createFromParcel(Parcel in) {
			return new CShow(in);
		}

		public CShow[] newArray(int size) {
			return new CShow[size];
		}
	};
}
