/*
 * Stand-in for Google Maps (not served as a jar; a map renderer is not rebuilt here). The map is a
 * plain grey view: each marker shows as its icon at the marker's projected point, and the camera is
 * kept as a target and a zoom level.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

	static final float MAX_ZOOM = 21;

	private final FrameLayout view;
	private InfoWindowAdapter adapter;
	private Marker shown;
	private View window;
	LatLng target = new LatLng(0, 0);
	float zoom = 2;

	GoogleMap(Context context) {
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				placeMarkers();
			}

			// What the map shows is a picture: its views get no touches of their own
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				return true;
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev) {
				return true;
			}
		};
		view.setBackgroundColor(Color.LTGRAY);
	}

	View getView() {
		return view;
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		ImageView icon = new ImageView(view.getContext());
		// A marker needs an icon here, whereas the library draws its default pin when none is
		// given.
		icon.setImageResource(options.getIcon().getResourceId());
		icon.setContentDescription(options.getTitle());
		icon.setTag(marker);
		view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public final void moveCamera(CameraUpdate update) {
		update.applyTo(this);
		view.requestLayout();
	}

	/**
	 * Nothing is drawn between frames, so the camera is at its end at once.
	 */
	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	/**
	 * Ignored: no location dot is drawn.
	 */
	public final void setMyLocationEnabled(boolean enabled) {
	}

	public final Projection getProjection() {
		return new Projection(view, target, zoom);
	}

	/**
	 * Shows the marker's window above it. Its view comes from the adapter: getInfoWindow, else
	 * getInfoContents.
	 */
	public void showInfoWindow(Marker marker) {
		View content = adapter == null ? null : adapter.getInfoWindow(marker);
		if (content == null && adapter != null)
			content = adapter.getInfoContents(marker);
		// With no adapter, or no view from it, nothing shows here, where the library shows its
		// default window with the title.
		if (content == null)
			return;
		if (window != content) {
			view.removeView(window);
			window = content;
			view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		shown = marker;
		view.requestLayout();
	}

	public boolean isShown(Marker marker) {
		return shown == marker;
	}

	/**
	 * A marker's icon stands with its bottom centre on its point; the window stands above the
	 * shown marker's icon.
	 */
	private void placeMarkers() {
		Projection projection = getProjection();
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child == window)
				continue;
			Point p = projection.toScreenLocation(((Marker) child.getTag()).getPosition());
			child.setTranslationX(p.x - child.getWidth() / 2);
			child.setTranslationY(p.y - child.getHeight());
			if (child.getTag() == shown && window != null) {
				window.setTranslationX(p.x - window.getWidth() / 2);
				window.setTranslationY(p.y - child.getHeight() - window.getHeight());
			}
		}
	}
}
