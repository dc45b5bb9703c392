/*
 * Stand-in for the old Facebook Android SDK's Util: reads the service's JSON answers.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		// Only an error object is checked here, while the SDK also turns its other error answers
		// into FacebookError.
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
