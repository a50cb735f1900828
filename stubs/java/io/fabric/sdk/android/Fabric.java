// Stand-in for Fabric: keeps the kits it was started with and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
	private static volatile Fabric sInstance;

	private final List<Kit> mKits;

	private Fabric(Kit[] kits) {
		mKits = Arrays.asList(kits.clone());
	}

	public static Fabric with(Context context, Kit... kits) {
		sInstance = new Fabric(kits);
		return sInstance;
	}

	/** The last Fabric made by with(), or null. */
	public static Fabric getInstance() {
		return sInstance;
	}

	public List<Kit> getKits() {
		return mKits;
	}
}
