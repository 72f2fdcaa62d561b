/*
 * Robolectric tests of three screens reached from Home: the About page, the how-to pager, and the
 * banner on the search list. Each test opens a fresh dashboard, clicks a Home button and runs the
 * main looper. That lets the fragment switch commit before the test looks up any views.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class AboutHowToAdsTest extends AppTest {

	private DashboardCamera open(int button) {
		DashboardCamera dashboard = launch(DashboardCamera.class, null);
		dashboard.findViewById(button).performClick();
		// commit is asynchronous; idling runs the pending transaction.
		shadowOf(Looper.getMainLooper()).idle();
		return dashboard;
	}

	@Test
	public void aboutLoadsTheBundledPage() throws Exception {
		DashboardCamera dashboard = open(R.id.homeButInfo);
		WebView web = dashboard.findViewById(R.id.webAbout);
		// The page loads from the app's assets, and the next line checks that the asset exists.
		assertEquals("file:///android_asset/about/manila.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(dashboard.getAssets().open("about/manila.html"));

		// A shadow WebView never finishes loading by itself, so the test calls onPageFinished to
		// check that the spinner hides.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, dashboard.findViewById(R.id.progAbout).getVisibility());
		dashboard.findViewById(R.id.aboutBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After going back, the About screen's views are gone from the hierarchy.
		assertNull(dashboard.findViewById(R.id.webAbout));
	}

	@Test
	public void howToOpensFourPagesAndTheBackKeyClosesItFirst() throws Exception {
		DashboardCamera dashboard = open(R.id.showHowTo);
		ViewPager pager = dashboard.findViewById(R.id.pagerHowTo);
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.howto).getVisibility());
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());

		// The first back only closes the overlay through Home.isHowToOpen. The second falls
		// through to the default back handling, which finishes the activity because Home has no
		// back stack entry.
		dashboard.onBackPressed();
		assertEquals(View.GONE, dashboard.findViewById(R.id.howto).getVisibility());
		assertFalse(dashboard.isFinishing());
		dashboard.onBackPressed();
		assertTrue(dashboard.isFinishing());
	}

	@Test
	public void bannerShowsOnlyOnline() throws Exception {
		View list = open(R.id.homeSearch).findViewById(R.id.lvSearch);
		// The banner is looked up by the fixed id the search screen gives it. The list must be
		// laid out above it.
		AdView banner = ((View) list.getParent()).findViewById(38965274);
		assertNotNull(banner);
		assertEquals(38965274, ((RelativeLayout.LayoutParams) list.getLayoutParams()).getRule(RelativeLayout.ABOVE));

		ConnectivityManager cm = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, isConnected returns false, so a newly opened search screen adds
		// no banner.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(open(R.id.homeSearch).findViewById(38965274));
	}
}
