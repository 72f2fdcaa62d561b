/*
 * Stand-in for the Facebook SDK 3 (not served as a jar; a sign-in service is not rebuilt here).
 * openForRead opens the session at once and reports it to the request's callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class Session {

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final boolean isClosed() {
		return state.isClosed();
	}

	public final SessionState getState() {
		return state;
	}

	public final void openForRead(OpenRequest request) {
		state = SessionState.OPENED;
		if (request.callback != null)
			request.callback.call(this, state, null);
	}

	/**
	 * Always returns false and leaves the state as it is, unlike the SDK, which reads the login
	 * activity's result into the session and returns true when it used it.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest(android.support.v4.app.Fragment fragment) {
		}

		/**
		 * The permissions are ignored here, while the SDK's request keeps them for the login.
		 */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
