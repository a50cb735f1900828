// Stand-in for the camera update factory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		if (bounds == null) {
			throw new NullPointerException("bounds");
		}
		// Padding is dropped, unlike the library.
		return new CameraUpdate(bounds, padding);
	}
}
