package com.quasalin.tvcalendar.library.classes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A failed Webservice command: the HTTP status code and the text shown to the user.
 */
public class ErrorClass implements Parcelable {

	private int code;
	private String text;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ErrorClass() {
	}

	public ErrorClass(Parcel in) {
		setCode(in.readInt());
		setText(in.readString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(text);
	}

	public static final Parcelable.Creator<ErrorClass> CREATOR = new Parcelable.Creator<ErrorClass>() {

		public ErrorClass createFromParcel(Parcel in) {
			return new ErrorClass(in);
		}

		public ErrorClass[] newArray(int size) {
			return new ErrorClass[size];
		}
	};
}
