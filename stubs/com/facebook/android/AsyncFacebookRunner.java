/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: the app only creates it.
 */
package com.facebook.android;

public class AsyncFacebookRunner {
	/**
	 * Keeps nothing, unlike the SDK's runner, which holds this Facebook object for its background
	 * requests.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
