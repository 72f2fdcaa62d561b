/*
 * Stand-in for the Facebook SDK 3 (not served as a jar; a sign-in service is not rebuilt here).
 */
package com.facebook;

/**
 * Only three states here, where the SDK adds opening, token-loaded, token-updated and login-failed
 * ones.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
