// Stand-in for a camera move: the bounds to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLngBounds mBounds;

	CameraUpdate(LatLngBounds bounds, int padding) {
		mBounds = bounds;
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}
}
