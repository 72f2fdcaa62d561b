/*
 * Checks that both map screens place one marker per located directory row with its type's icon,
 * and that the call button in a marker's info window dials one of the entry's numbers, or nothing
 * when it has none. Markers are found as the ImageViews in the map view whose tags are Marker
 * objects, which is how the map classes used here expose them. Taps are sent at screen points
 * worked out from the map's projection and the info window's layout.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import hs.app.gomanila.db.DBManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapsTest extends AppTest {

	/** The markers on the map's view by title, and each one's icon view. */
	private static Map<String, ImageView> markers(View mapView) {
		// LinkedHashMap keeps the child order; if two markers share a title, only the later view
		// is kept.
		Map<String, ImageView> icons = new LinkedHashMap<>();
		ViewGroup map = (ViewGroup) mapView;
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i).getTag() instanceof Marker)
				icons.put(((Marker) map.getChildAt(i).getTag()).getTitle(), (ImageView) map.getChildAt(i));
		return icons;
	}

	private static void assertBundledMarkers(Map<String, ImageView> icons, int defaultIcon) {
		// The court's coordinates are 0, so it has none; the barangay hall's type has the default icon
		assertEquals(8, icons.size());
		Marker police = (Marker) icons.get("Police Station 1").getTag();
		// The 1e-9 tolerance requires the stored coordinates to come through unchanged.
		assertEquals(14.613, police.getPosition().latitude, 1e-9);
		assertEquals(120.967, police.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.marker_police, shadowOf(icons.get("Police Station 1").getDrawable()).getCreatedFromResId());
		// The default icon differs between the two screens, so the caller passes it in.
		assertEquals(defaultIcon, shadowOf(icons.get("Barangay Hall 1").getDrawable()).getCreatedFromResId());
	}

	@Test
	public void placesTheDirectoryMarkersAndTheInfoWindowButtonDials() throws Exception {
		DashboardCamera dashboard = launch(DashboardCamera.class, null);
		dashboard.findViewById(R.id.homeButMap).performClick();
		// The map button only starts an intent, and the test launches that intent as Android
		// would.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		Maps maps = launch(Maps.class, intent);
		MapFragment fragment = (MapFragment) maps.getFragmentManager().findFragmentById(R.id.map);
		Map<String, ImageView> icons = markers(fragment.getView());
		assertBundledMarkers(icons, R.drawable.marker_others);

		pressCall(maps, fragment.getMap(), (Marker) icons.get("Private Hospital B").getTag());
		assertEquals("Private Hospital B", ((TextView) maps.findViewById(R.id.title)).getText().toString());

		Intent call = shadowOf(maps).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Either kept number may be dialled, with a 0 put in front, so 5231001 becomes
		// tel:05231001.
		assertTrue(Arrays.asList("tel:05231001", "tel:05231003").contains(call.getDataString()));
		assertEquals("Calling:" + call.getData().getSchemeSpecificPart(), ShadowToast.getTextOfLatestToast());

		maps.findViewById(R.id.mapBack).performClick();
		// Back finishes the map screen instead of starting another.
		assertTrue(maps.isFinishing());
	}

	/** Opens the marker's info window, then presses and releases its button where the map shows it. */
	private static void pressCall(Activity maps, GoogleMap map, Marker marker) {
		// Idling after showInfoWindow lets the window's views be laid out, so their sizes and
		// offsets are real.
		marker.showInfoWindow();
		shadowOf(Looper.getMainLooper()).idle();
		// The title's parent is the info window's root view.
		View window = (View) maps.findViewById(R.id.title).getParent(), button = maps.findViewById(R.id.button);
		Point p = map.getProjection().toScreenLocation(marker.getPosition());
		// The window is centred on the marker and its bottom sits 39 + 20 dp above it. For a
		// marker at (500, 800), a 300x200 window, a 100x40 button at (20, 150), and 59 dp taken as
		// 118 px: x = 500 - 150 + 20 + 50 = 420 and y = 800 - 118 - 200 + 150 + 20 = 652.
		tap(maps.findViewById(R.id.mapRelativeLayout), p.x - window.getWidth() / 2 + button.getLeft() + button.getWidth() / 2,
				p.y - Maps.getPixelsFromDp(maps, 39 + 20) - window.getHeight() + button.getTop() + button.getHeight() / 2);
	}

	@Test
	public void theCallButtonOfAnEntryWithoutNumbersDialsNothing() throws Exception {
		// The edit is written to the app's database before any map opens, so both screens read the
		// blanked tel1 when they build their markers.
		DBManager db = new DBManager();
		db.openDatabase(RuntimeEnvironment.getApplication());
		ContentValues none = new ContentValues();
		none.put("tel1", "");
		db.update("directory", "establishment = 'Fire Station 1'", none);
		db.closeDatabase();

		Maps maps = launch(Maps.class, null);
		MapFragment fragment = (MapFragment) maps.getFragmentManager().findFragmentById(R.id.map);
		pressCall(maps, fragment.getMap(), (Marker) markers(fragment.getView()).get("Fire Station 1").getTag());
		// Null shows the press started no call.
		assertNull(shadowOf(maps).getNextStartedActivity());

		// The same check for Maps2, which uses the support library's fragment, so its markers sit
		// in the first child of the fragment's view.
		Maps2 maps2 = launch(Maps2.class, null);
		SupportMapFragment fragment2 = (SupportMapFragment) maps2.getSupportFragmentManager().findFragmentById(R.id.map);
		pressCall(maps2, fragment2.getMap(), (Marker) markers(((ViewGroup) fragment2.getView()).getChildAt(0)).get("Fire Station 1").getTag());
		assertNull(shadowOf(maps2).getNextStartedActivity());
	}

	@Test
	public void maps2PlacesTheSameMarkers() throws Exception {
		Maps2 maps = launch(Maps2.class, null);
		// The support library wraps a fragment's view
		View wrapper = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// It names the default icon marker_other, an alias of marker_others
		assertBundledMarkers(markers(((ViewGroup) wrapper).getChildAt(0)), R.drawable.marker_other);
	}
}
