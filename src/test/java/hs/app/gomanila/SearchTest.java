/*
 * Searches the dashboard's cameras by name. Typing filters the result list at once, a tap on a
 * result opens the preview for that camera, and back removes the search list and shows the camera
 * strip again.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class SearchTest extends AppTest {

	@Test
	public void filtersCamerasByNameAndATapOpensThePreview() throws Exception {
		DashboardCamera dashboard = dashboardWith("EDSA", "Taft Avenue", "Espana");

		dashboard.findViewById(R.id.homeSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView results = dashboard.findViewById(R.id.lvSearch);
		assertEquals(3, results.getAdapter().getCount());

		EditText query = dashboard.findViewById(R.id.searchetSearch);
		query.setText("AVENUE");
		// "AVENUE" matches only "Taft Avenue", so the match ignores case and finds the text
		// anywhere in the name.
		assertEquals(1, results.getAdapter().getCount());
		// A trailing space is trimmed before both the length check and the match
		query.setText("edsa ");
		assertEquals(1, results.getAdapter().getCount());

		// Position 0 is the one remaining result, EDSA.
		shadowOf(results).performItemClick(0);
		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(PreviewVid.class.getName(), next.getComponent().getClassName());
		assertEquals("EDSA", PreviewVid.data.getName());

		dashboard.findViewById(R.id.searchBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dashboard.findViewById(R.id.lvSearch));
		assertNotNull(dashboard.findViewById(R.id.hListViewCameras));
	}
}
