/*
 * Hosts the app's screens as fragments in the activity's content area. Home is shown first and
 * switchContent swaps in the others; the back key first closes Home's how-to overlay, then undoes
 * the last switch.
 */
package hs.app.gomanila;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import hs.app.gomanila.fragment.Home;

/**
 * Holds Home and the screens it switches to; each switch can be left with the back key.
 */
public class DashboardCamera extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null bundle means a fresh start. After a recreation the fragment manager restores the
		// shown fragment itself, so adding Home again would stack a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Home()).commit();
	}

	public void switchContent(Fragment fragment) {
		// addToBackStack lets the default back handling undo this replace and show the previous
		// screen again.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
				.addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed() {
		// The how-to overlay closes first
		if (Home.isHowToOpen)
			Home.backHome(true);
		else
			super.onBackPressed();
	}
}
