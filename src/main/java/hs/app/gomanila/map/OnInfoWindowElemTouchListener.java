/*
 * Touch listener for a button inside an info window. It receives the events MapWrapperLayout
 * replays, already in the window's coordinates. A press starts only inside the view and shows the
 * pressed background. Releasing inside calls onClickConfirmed with the marker last passed to
 * setMarker, so set the marker whenever the window opens.
 */
package hs.app.gomanila.map;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Gives a view inside an info window its pressed look while held, and confirms a click when it is
 * released inside the view.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are the view's own, so inside means 0 to width and 0 to height, edges
		// included.
		boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0
				&& event.getY() <= view.getHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on a down outside the view declines the gesture, so this listener
			// does not claim its later events.
			if (!inside)
				return false;
			pressed = true;
			view.setBackground(bgDrawablePressed);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves are claimed while pressed, even outside the view; the pressed look stays until
			// up or cancel.
			return pressed;
		case MotionEvent.ACTION_UP:
			if (!pressed)
				return false;
			endPress();
			// Releasing outside the view clears the pressed look without a click.
			if (inside)
				onClickConfirmed(view, marker);
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel clears the press and never clicks.
			endPress();
			return false;
		}
		return false;
	}

	private void endPress() {
		pressed = false;
		view.setBackground(bgDrawableNormal);
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
