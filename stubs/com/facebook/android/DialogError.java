/*
 * Stand-in for the Facebook Android SDK's DialogError (see Facebook.java): a failure of its login
 * dialog. The stand-in's sign-in never fails, so nothing creates one.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
