/*
 * Checks the dashboard's camera strip, ad slots and announcement dialog against replies served on
 * loopback, or against having no server. Each test builds the dashboard either directly or through
 * Splash and then polls with waitFor, because lists, images and dialogs arrive from background
 * work. One test holds back a hand-made socket server's reply across a screen recreation to show
 * the list is filled only once. The others call serve, whose arguments here are the camera,
 * announcement and ads replies, with null where a reply is not needed.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hs.app.gomanila.widget.HListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

	/**
	 * Two cameras with ids 1 and 2, in the {"data":[...]} shape the app reads.
	 */
	private static final String TWO_CAMERAS = "{\"data\":[" + camera("1", "EDSA Kamuning") + "," + camera("2", "Taft Avenue") + "]}";

	@Test
	public void stripShowsTheCamerasAndATapOpensThePreview() throws Exception {
		// Only the screenshot of the clock's half of the day is served: day from 6:00 to 18:00
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// At 17:59 this gives "day", and at 18:00 it gives "night".
		String half = hour >= 6 && hour < 18 ? "day" : "night";
		Path uploads = Files.createDirectories(tmp.getRoot().toPath().resolve("data/uploads"));
		// The file name is the half's first letter plus the camera id, so for Taft Avenue (id 2)
		// by day the file is "d2.jpg".
		Files.copy(Paths.get("stubs/data/uploads/taft-pedrogil-" + half + ".png"), uploads.resolve(half.charAt(0) + "2.jpg"));
		DashboardCamera dashboard = dashboardWith("EDSA Kamuning", "Taft Avenue");
		HListView strip = dashboard.findViewById(R.id.hListViewCameras);
		assertEquals("Taft Avenue", ((TextView) strip.getChildAt(1).findViewById(R.id.cameraPlace)).getText().toString());
		ImageView screenshot = strip.getChildAt(1).findViewById(R.id.cameraPlaceHolder);
		// The wait ends once the drawable no longer comes from cam_placeholder, that is, once the
		// downloaded screenshot has replaced it.
		waitFor(() -> shadowOf(screenshot.getDrawable()).getCreatedFromResId() != R.drawable.cam_placeholder);

		View second = strip.getChildAt(1);
		// The tap lands at the centre of the second item in strip coordinates: its left edge plus
		// half its width, and half its height.
		tap(strip, second.getLeft() + second.getWidth() / 2, second.getHeight() / 2);

		Intent next = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(PreviewVid.class.getName(), next.getComponent().getClassName());
		// PreviewVid.data is static, so the chosen camera is read from it rather than from the
		// intent.
		assertEquals("Taft Avenue", PreviewVid.data.getName());
	}

	@Test
	public void aDragScrollsTheStripWithinItsItemsAndOpensNothing() throws Exception {
		DashboardCamera dashboard = dashboardWith("A", "B", "C");
		HListView strip = dashboard.findViewById(R.id.hListViewCameras);
		// overflow is how far the three items reach past the strip's right edge; e.g. items 400
		// wide on a 1080 strip give 1200 - 1080 = 120.
		int itemWidth = strip.getChildAt(0).getWidth(), overflow = 3 * itemWidth - strip.getWidth();

		// Moving the finger from 200 to 150 pulls the content 50 pixels left, so the first item's
		// left edge goes to -50.
		drag(strip, 200, 150);
		assertEquals(-50, strip.getChildAt(0).getLeft());
		// Moving from 200 to -1000 would pull 1200 more, to -1250, but the scroll is clamped at
		// the end of the items, so the first item stops at -overflow.
		drag(strip, 200, -1000);
		assertEquals(-overflow, strip.getChildAt(0).getLeft());
		// Null shows that neither drag counted as a tap on an item.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	/**
	 * Sends one down, move and up sequence, then idles the main looper so any work the gesture
	 * posted has run before the caller reads positions.
	 */
	private static void drag(View view, float fromX, float toX) {
		touch(view, 10, new float[] { MotionEvent.ACTION_DOWN, fromX }, new float[] { MotionEvent.ACTION_MOVE, toX },
				new float[] { MotionEvent.ACTION_UP, toX });
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTurnOfTheScreenWhileTheListLoadsShowsEachCameraOnce() throws Exception {
		// A server that takes the requests but answers them only once let go
		ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// The app takes its server base from this property, so both screens' requests reach the
		// held socket.
		System.setProperty("gomanila.server", "http://127.0.0.1:" + held.getLocalPort() + "/");
		CountDownLatch letGo = new CountDownLatch(1);
		new Thread(() -> answerOnceLetGo(held, letGo)).start();
		ActivityController<DashboardCamera> dashboard = start(DashboardCamera.class, null);
		// recreate rebuilds the activity while the first screen's request is still unanswered, so
		// two loads are in flight when the replies are released.
		dashboard.recreate();
		Thread.sleep(500); // the new screen's load is under way too
		letGo.countDown();

		HListView strip = dashboard.get().findViewById(R.id.hListViewCameras);
		// The wait also needs AsyncTask's pool to be idle, so a late second load cannot add
		// cameras after the count is taken.
		waitFor(() -> strip.getAdapter() != null && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Both loads get the same two cameras, so appending both would give 4.
		assertEquals(2, strip.getAdapter().getCount());
		held.close();
	}

	/**
	 * Blocks until the latch opens, then answers every queued connection with the same two cameras
	 * after reading the request headers up to the blank line. It loops until accept throws, which
	 * closing the socket at the end of the test causes; that exception ends the thread quietly.
	 */
	private static void answerOnceLetGo(ServerSocket server, CountDownLatch letGo) {
		try {
			letGo.await();
			while (true)
				try (Socket s = server.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					while (!request.readLine().isEmpty())
						;
					// HTTP/1.0 with no Content-Length, so the body ends when the try block closes
					// the socket.
					s.getOutputStream().write(("HTTP/1.0 200 OK\r\n\r\n" + TWO_CAMERAS).getBytes("UTF-8"));
				}
		} catch (Exception closed) {
		}
	}

	@Test
	public void withoutTheServerHomeShowsTheFallbackAd() throws Exception {
		DashboardCamera dashboard = launch(DashboardCamera.class, null);
		waitFor(() -> "Can't get camera list. Check internet connection.".equals(ShadowToast.getTextOfLatestToast()));
		// When the list fails, the fallback ad view is shown and the house ad view is hidden.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.starDibsAds).getVisibility());
		assertEquals(View.GONE, dashboard.findViewById(R.id.homeAdd2).getVisibility());
	}

	@Test
	public void aNewAnnouncementShowsOnce() throws Exception {
		serve(TWO_CAMERAS, "{\"data\":{\"announcement_id\":7,\"announcement_title\":\"Road works\",\"announcement_body\":\"Taft is closed.\"}}", null);
		startFromSplash();
		// Exactly one dialog with the title Road works has been shown.
		assertEquals(1, announcementsShown());

		// The second dashboard is served the same announcement id 7, and the count staying at 1
		// shows that an announcement already seen is not shown again.
		DashboardCamera again = launch(DashboardCamera.class, null);
		HListView strip = again.findViewById(R.id.hListViewCameras);
		// Waiting for both camera items gives the second load time to finish before the dialogs
		// are counted.
		waitFor(() -> strip.getChildCount() == 2);
		assertEquals(1, announcementsShown());
	}

	/**
	 * getShownDialogs keeps every dialog shown during the test, so dismissed ones still count.
	 */
	private static long announcementsShown() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& "Road works".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	@Test
	public void houseAdsRotateAndATapOpensTheShownAd() throws Exception {
		serve(TWO_CAMERAS, null, "{\"data\":[{\"ads_image\":\"a.png\",\"ads_duration\":1,\"ads_url\":\"http://ads.example/a\"},"
				+ "{\"ads_image\":\"b.png\",\"ads_duration\":1,\"ads_url\":\"http://ads.example/b\"}]}");
		Path ads = Files.createDirectories(tmp.getRoot().toPath().resolve("data/ads"));
		// Only b.png is written under data/ads, the image of the ad the first turn shows.
		Files.copy(Paths.get("stubs/data/ads/ad_blue.png"), ads.resolve("b.png"));
		DashboardCamera dashboard = startFromSplash();
		// After Splash, GVar.ads holds both served ads.
		assertEquals(2, GVar.ads.size());
		ImageView ad = dashboard.findViewById(R.id.homeAdd2);
		// The first turn shows the second ad, loaded from the server's ad images
		waitFor(() -> ad.getDrawable() != null);

		ad.performClick();
		Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://ads.example/b", open.getDataString());

		// Each ad lasts 1 second, so tapping until the opened url is a's shows that the rotation
		// reached the first ad.
		waitFor(() -> {
			ad.performClick();
			return "http://ads.example/a".equals(shadowOf(dashboard).getNextStartedActivity().getDataString());
		});
	}
}
