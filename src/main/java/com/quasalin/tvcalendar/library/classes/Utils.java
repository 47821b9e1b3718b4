package com.quasalin.tvcalendar.library.classes;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

	/**
	 * Hex MD5 digest of the text, in lower case: the form the server expects passwords in.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject parseJson(String response) throws JSONException {
		return new JSONObject(response);
	}

	/**
	 * Turns a yyyy-MM-dd date into "day month year" with the given month names, e.g. "5 March 2014"
	 * for "2014-03-05".
	 */
	public static String getDate(String date, String[] monthNames) {
		String[] parts = date.split("-");
		return Integer.parseInt(parts[2]) + " " + monthNames[Integer.parseInt(parts[1]) - 1] + " " + parts[0];
	}
}
