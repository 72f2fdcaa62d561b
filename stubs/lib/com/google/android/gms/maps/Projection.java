/*
 * Stand-in for Google Maps (not served as a jar; a map renderer is not rebuilt here). A flat
 * projection: the camera's target is the view's centre, 256 * 2^zoom pixels to 360 degrees.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	private final View view;
	private final LatLng target;
	private final double pixelsPerDegree;

	Projection(View view, LatLng target, float zoom) {
		this.view = view;
		this.target = target;
		this.pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng location) {
		// Latitude maps linearly here, where the library's Mercator projection stretches it toward
		// the poles.
		return new Point((int) Math.round(view.getWidth() / 2.0 + (location.longitude - target.longitude) * pixelsPerDegree),
				(int) Math.round(view.getHeight() / 2.0 - (location.latitude - target.latitude) * pixelsPerDegree));
	}
}
