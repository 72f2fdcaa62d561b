/*
 * Stand-in for Google Maps (not served as a jar; a map renderer is not rebuilt here).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	void applyTo(GoogleMap map) {
		if (target != null)
			map.target = target;
		// Zoom is capped at 21 but never floored.
		map.zoom = Math.min(zoom, GoogleMap.MAX_ZOOM);
	}
}
