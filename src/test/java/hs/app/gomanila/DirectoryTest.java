/*
 * Opens the directory screen from the dashboard and checks that its expandable list groups the
 * bundled directory rows by type. It then runs DBManager's insert, update and delete against the
 * same "directory" table. The first test reads groups and children back through the list's
 * adapter, so it checks what the adapter holds rather than what is drawn. The second test opens
 * and closes the database itself, and relies on the bundled "Police Station 1" row still being
 * there at the end.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import hs.app.gomanila.db.DBManager;
import hs.app.gomanila.getset.DirectoriesDetail;
import hs.app.gomanila.getset.GroupDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DirectoryTest extends AppTest {

	@Test
	public void showsTheGroupsWithTheirRowsFromTheBundledData() throws Exception {
		DashboardCamera dashboard = launch(DashboardCamera.class, null);
		dashboard.findViewById(R.id.homeButDirectory).performClick();
		// Idling the main looper runs the work the click posted, so the directory view exists
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListAdapter adapter = ((ExpandableListView) dashboard.findViewById(R.id.lvDirectory)).getExpandableListAdapter();

		// Each child is recorded as "group index:name", e.g. "3:Private Hospital B", so a row
		// placed in the wrong group fails the comparison even when its name is right.
		List<String> groups = new ArrayList<>(), rows = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			groups.add(((GroupDetails) adapter.getGroup(g)).getDirectory());
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				rows.add(g + ":" + ((DirectoriesDetail) adapter.getChild(g, c)).getName());
		}
		assertEquals(Arrays.asList("Police Station", "Fire Stations/Volunteer", "Public Hospitals", "Private Hospitals",
				"Meralco", "Manila Water", "Manila Judges RTC/MTC", "Others"), groups);
		// Type 5 (the barangay hall) has no group
		assertEquals(Arrays.asList("0:Police Station 1", "1:Fire Station 1", "2:Public Hospital A", "3:Private Hospital B",
				"4:Power Office", "5:Water Office", "6:Regional Trial Court", "7:Tourist Assistance"), rows);
		// Its tel2 is empty, so only tel1 and tel3 are kept
		assertEquals(Arrays.asList("5231001", "5231003"), ((DirectoriesDetail) adapter.getChild(3, 0)).getNumber());

		// Back replaces the directory with the home camera strip on the same activity, which is
		// why the strip is looked up again.
		dashboard.findViewById(R.id.directoryBack).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dashboard.findViewById(R.id.hListViewCameras));
	}

	@Test
	public void dbManagerInsertsUpdatesAndDeletes() throws Exception {
		DBManager db = new DBManager();
		db.openDatabase(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put("type", 1);
		row.put("establishment", "Police Station 2");
		db.insert("directory", row);
		assertEquals(1, count(db, "Police Station 2"));

		ContentValues renamed = new ContentValues();
		renamed.put("establishment", "Police Station 3");
		// update and delete take the where clause as raw SQL text, while count below binds its
		// name as a query argument.
		db.update("directory", "establishment = 'Police Station 2'", renamed);
		assertEquals(0, count(db, "Police Station 2"));
		assertEquals(1, count(db, "Police Station 3"));

		db.delete("directory", "establishment = 'Police Station 3'");
		assertEquals(0, count(db, "Police Station 3"));
		// The delete's where clause matches only the renamed row, so the bundled Police Station 1
		// is left in place.
		assertEquals(1, count(db, "Police Station 1"));
		db.closeDatabase();
	}

	/**
	 * Counts the rows whose establishment equals the name exactly, and closes the cursor before
	 * returning the count.
	 */
	private static int count(DBManager db, String name) {
		Cursor c = db.getMyDB().rawQuery("SELECT * FROM directory WHERE establishment = ?", new String[] { name });
		int n = c.getCount();
		c.close();
		return n;
	}
}
