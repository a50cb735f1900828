// Stand-in for the analytics tracker: keeps its settings and every hit it was sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	/** Key added to each recorded hit: the screen name set when it was sent. */
	public static final String SCREEN = "screen";

	private final String mTrackingId;
	private String mAppName;
	private String mAppVersion;
	private String mScreenName;
	private final List<Map<String, String>> mHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public void setAppVersion(String appVersion) {
		mAppVersion = appVersion;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new LinkedHashMap<String, String>(params);
		hit.put(SCREEN, mScreenName);
		mHits.add(Collections.unmodifiableMap(hit));
	}

	public List<Map<String, String>> getHits() {
		synchronized (mHits) {
			return new ArrayList<Map<String, String>>(mHits);
		}
	}
}
