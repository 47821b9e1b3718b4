/*
 * Stand-in for the Facebook Android SDK's FacebookError (see Facebook.java): an unchecked error
 * from a Facebook request.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
