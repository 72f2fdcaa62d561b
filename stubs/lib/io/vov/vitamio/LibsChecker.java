/*
 * Stand-in for the Vitamio player (not served as a jar). It plays through Android's own media
 * classes, which are always there, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity context) {
		// Always true, where Vitamio's check can return false and start its setup first.
		return true;
	}
}
