// Stand-in for a map: keeps markers, listeners and camera; draws nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0));
	private CameraUpdate mLastCameraUpdate;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnInfoWindowClickListener mOnInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	GoogleMap() {
	}

	public void clear() {
		mMarkers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/** Moves at once; the camera listener is called later from the main looper, as after a real move. */
	public void moveCamera(CameraUpdate update) {
		mLastCameraUpdate = update;
		mCameraPosition = new CameraPosition(update.getBounds().getCenter());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(mCameraPosition);
				}
			}
		});
	}

	/**
	 * Does nothing in this stub; the library turns on the my-location layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mOnInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public List<Marker> getMarkers() {
		// The library's GoogleMap has no marker list getter; this one returns a copy for tests.
		return new ArrayList<Marker>(mMarkers);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** The last update given to moveCamera, or null. */
	public CameraUpdate getLastCameraUpdate() {
		return mLastCameraUpdate;
	}

	/**
	 * Listener getters exist only in this stub; the library offers none.
	 */
	public OnCameraChangeListener getOnCameraChangeListener() {
		return mOnCameraChangeListener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return mOnInfoWindowClickListener;
	}
}
