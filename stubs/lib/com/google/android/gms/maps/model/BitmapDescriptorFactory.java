/*
 * Stand-in for Google Maps (not served as a jar; a map renderer is not rebuilt here).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
