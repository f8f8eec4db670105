// Stand-in for Flurry's FlurryAgent (the vendor SDK is not served in a usable form): logs each call to android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String m_version_name;

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init key=" + apiKey);
	}

	public static void setVersionName(String versionName) {
		m_version_name = versionName;
		Log.i(TAG, "setVersionName " + versionName);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession key=" + apiKey + " version=" + m_version_name);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void onEvent(String eventName, Map<String, String> parameters) {
		Log.i(TAG, "onEvent " + eventName + " " + parameters);
	}
}
