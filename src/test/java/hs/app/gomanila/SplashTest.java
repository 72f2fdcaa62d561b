/*
 * Serves two cameras and an empty ad list, launches Splash, and checks that it opens the dashboard
 * after filling GVar.arrCam in the served order.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SplashTest extends AppTest {

	@Test
	public void loadsCamerasAndOpensTheDashboard() throws Exception {
		serve("{\"data\":[" + camera("1", "EDSA Kamuning") + "," + camera("2", "Taft Avenue") + "]}", null, "{\"data\":[]}");
		ShadowActivity splash = shadowOf(launch(Splash.class, null));

		// The camera list loads in the background, so the test waits until Splash starts its next
		// screen.
		waitFor(() -> splash.peekNextStartedActivity() != null);

		Intent next = splash.getNextStartedActivity();
		assertEquals(DashboardCamera.class.getName(), next.getComponent().getClassName());
		assertEquals(2, GVar.arrCam.size());
		assertEquals("EDSA Kamuning", GVar.arrCam.get(0).getName());
		assertEquals("Taft Avenue", GVar.arrCam.get(1).getName());
	}
}
