/*
 * Stand-in for Google's map (Google Play services is served by no reachable registry). It
 * keeps what the app gives it so that a run can read it back; it draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera change: a new target, a new zoom, or both; null where it keeps the old one. */
public class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
