// Stand-in for Crashlytics: remembers the user identifier and reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
	private static volatile String sUserIdentifier;

	public static void setUserIdentifier(String identifier) {
		sUserIdentifier = identifier;
	}

	public static String getUserIdentifier() {
		return sUserIdentifier;
	}
}
