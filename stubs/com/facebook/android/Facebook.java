/*
 * Stand-in for the old Facebook Android SDK's Facebook class, a sign-in service that is not
 * rebuilt here. It signs in at once as a local stand-in user, answers "me" with that user, keeps
 * what is posted and answers each post with its id. Nothing leaves the phone.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {
	public static final String USER_ID = "100001";
	public static final String USER_NAME = "Stand-in User";

	/** What was posted, in order. */
	public static final List<Bundle> POSTS = new ArrayList<Bundle>();

	private String appId;
	private String accessToken = null;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize2(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "token-" + appId;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String request(String path) {
		if (accessToken == null) {
			return "{\"error\":{\"type\":\"OAuthException\",\"message\":\"not signed in\"}}";
		}
		return "{\"id\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\"}";
	}

	/**
	 * Path and method are ignored here, while the SDK sends them to the service.
	 */
	public String request(String path, Bundle parameters, String method) {
		if (accessToken == null) {
			return request(path);
		}
		synchronized (POSTS) {
			POSTS.add(parameters);
			return "{\"id\":\"" + USER_ID + "_" + POSTS.size() + "\"}";
		}
	}

	public String logout(Context context) {
		accessToken = null;
		return "true";
	}
}
