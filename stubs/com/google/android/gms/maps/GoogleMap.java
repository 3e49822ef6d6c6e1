/*
 * Stand-in for Google's map (Google Play services is served by no reachable registry). It
 * keeps what the app gives it so that a run can read it back; it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public boolean myLocationEnabled;
	public LatLng cameraTarget = new LatLng(0, 0);
	public float zoom;
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public OnMapClickListener onMapClickListener;

	/**
	 * Only records the flag; Google's throws SecurityException without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
	}

	/** The camera goes to the end of the animation at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void clear() {
		markers.clear();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}
}
