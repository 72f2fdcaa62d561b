/*
 * Wraps the map view and replays touches onto the live view of an open info window. Call init once
 * the map is ready. Call setMarkerWithInfoWindow each time a window opens. Until both are done,
 * every touch goes only to the map.
 */
package hs.app.gomanila.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map draws its info window as a picture, so the window's buttons get no touches. This layout
 * sits around the map and hands the touches that fall on the shown info window to its view.
 */
public class MapWrapperLayout extends RelativeLayout {

	private GoogleMap map;
	// Distance from the marker's point to the bottom of its info window
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * bottomOffsetPixels is the marker's height above its point plus any gap, measured in pixels.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// The window stands centred above the marker
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			// The copy is moved so the original event reaches the map unchanged; recycle returns
			// the copy to the pool.
			MotionEvent copyEv = MotionEvent.obtain(ev);
			// Screen coordinates become window coordinates. The window's left edge is the marker x
			// minus half its width, and its top is the marker y minus its height and the offset.
			// With the marker at (300, 500), a 200 by 100 window and an offset of 20, a touch at
			// (310, 400) becomes (110, 20).
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		// When the window handles the touch, the short-circuit keeps it from the map; otherwise
		// the map gets it as usual.
		return ret || super.dispatchTouchEvent(ev);
	}
}
