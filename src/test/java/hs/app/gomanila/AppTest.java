/*
 * Base for the app's Robolectric tests. Before each test it resets the shared static state and
 * sets the server property, which stays in force until serve replaces it. serve writes JSON files
 * into a temporary folder, starts a GoManilaServer on them and points GVar.server() at it. After
 * each test it waits for the AsyncTask pool to drain, idles the main looper, destroys every
 * activity the test launched and stops the server. Background work runs on real threads, so
 * waitFor advances both real time and the looper's clock.
 */
package hs.app.gomanila;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.Session;

import hs.app.gomanila.fragment.Home;
import hs.app.gomanila.twitter.TwitterUtils;
import hs.app.gomanila.widget.HListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import servers.GoManilaServer;

/**
 * Shared by the app's tests: a GoManila replacement fed the given JSON, the app's shared state
 * reset, and a wait that runs the main looper while background tasks finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Null unless serve was called; stopApp stops it.
	 */
	protected GoManilaServer server;
	/**
	 * Holds every controller the test started, so stopApp can take each one down through its
	 * lifecycle.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void resetApp() {
		// No server until a test serves one
		System.setProperty("gomanila.server", "http://127.0.0.1:9/");
		// Static lists live as long as the test JVM, so earlier tests' data is cleared here.
		GVar.arrCam.clear();
		GVar.ads.clear();
		GVar.announcements = null;
		TwitterUtils.isSuccessLog = false;
		Home.isHowToOpen = false;
		// Drops any Facebook session an earlier test left active.
		Session.setActiveSession(null);
	}

	@After
	public void stopApp() throws InterruptedException {
		// Background tasks end while their screens are alive, then destroying stops what the
		// screens left running, such as Home's ad turns
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		if (server != null)
			server.stop();
	}

	/** Starts an activity as Android would, to be destroyed after the test. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return start(type, intent).get();
	}

	protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller;
	}

	/** Serves camera, announcement and advertisement JSON; null leaves that answer a 404. */
	protected void serve(String cameras, String announcement, String ads) throws Exception {
		// The data folder sits under the rule's temporary root, which the rule deletes after the
		// test.
		File data = Files.createDirectories(tmp.getRoot().toPath().resolve("data")).toFile();
		String[][] files = { { "camera", cameras }, { "announcement", announcement }, { "advertisement", ads } };
		for (String[] f : files)
			if (f[1] != null)
				Files.write(new File(data, f[0] + ".json").toPath(), f[1].getBytes("UTF-8"));
		server = new GoManilaServer(0, data.toPath());
		// Set after the server exists, so the app's next call to GVar.server() reaches it.
		System.setProperty("gomanila.server", server.url());
	}

	protected static String camera(String id, String name) {
		// Builds one camera object in the served JSON shape. Id "2" named "B" gives the link
		// ending cam2, the day image d2.jpg and the night image n2.jpg.
		return "{\"camera_id\":\"" + id + "\",\"camera_name\":\"" + name + "\",\"camera_url_link\":\"http://127.0.0.1/cam"
				+ id + "\",\"camera_screenshot_day\":\"d" + id + ".jpg\",\"camera_screenshot_night\":\"n" + id + ".jpg\"}";
	}

	/** Serves cameras of these names and opens the dashboard once its strip shows them. */
	protected DashboardCamera dashboardWith(String... names) throws Exception {
		StringBuilder cameras = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			cameras.append(i == 0 ? "" : ",").append(camera(String.valueOf(i + 1), names[i]));
		serve("{\"data\":[" + cameras + "]}", null, null);
		DashboardCamera dashboard = launch(DashboardCamera.class, null);
		HListView strip = dashboard.findViewById(R.id.hListViewCameras);
		// The strip fills only after the camera download finishes in the background, so the test
		// waits for one child per name.
		waitFor(() -> strip.getChildCount() == names.length);
		return dashboard;
	}

	/** Starts Splash against the served data and then the dashboard it opens. */
	protected DashboardCamera startFromSplash() throws Exception {
		ShadowActivity splash = shadowOf(launch(Splash.class, null));
		// peek leaves Splash's intent queued; getNextStartedActivity then takes it, and the
		// dashboard launches with that intent.
		waitFor(() -> splash.peekNextStartedActivity() != null);
		return launch(DashboardCamera.class, splash.getNextStartedActivity());
	}

	/** A finger down and up at (x, y) of the view. */
	protected static void tap(View view, float x, float y) {
		// Down then up at the same x means no movement, so HListView sees a tap rather than a
		// drag.
		touch(view, y, new float[] { MotionEvent.ACTION_DOWN, x }, new float[] { MotionEvent.ACTION_UP, x });
	}

	/** Touch events at height y of the view, each step an action and an x. */
	protected static void touch(View view, float y, float[]... steps) {
		for (float[] step : steps) {
			// The event's down time and event time are 0, and the action stored as a float is cast
			// back to int.
			MotionEvent event = MotionEvent.obtain(0, 0, (int) step[0], step[1], y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each round sleeps 20 ms of real time and advances the looper's clock by 20 ms, for up to
		// 15 seconds in all.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Advancing the clock lets background loopers' delayed messages run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
		}
		fail("timed out");
	}
}
