package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account of the TVAPI server. The token is what the app stores as its ID and sends with every
 * request; usernameMiso is the linked Miso account, empty when none.
 */
public class CUser implements Parcelable {

	private int id;
	private String token;
	private String username;
	private String email;
	private String password;
	private String usernameMiso;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsernameMiso() {
		return usernameMiso;
	}

	public void setUsernameMiso(String usernameMiso) {
		this.usernameMiso = usernameMiso;
	}

	public CUser() {
	}

	public CUser(Parcel in) {
		setId(in.readInt());
		setToken(in.readString());
		setUsername(in.readString());
		setEmail(in.readString());
		setPassword(in.readString());
		setUsernameMiso(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(token);
		dest.writeString(username);
		dest.writeString(email);
		dest.writeString(password);
		dest.writeString(usernameMiso);
	}

	public static final Parcelable.Creator<CUser> CREATOR = new Parcelable.Creator<CUser>() {

		public CUser createFromParcel(Parcel in) {
			return new CUser(in);
		}

		public CUser[] newArray(int size) {
			return new CUser[size];
		}
	};
}
