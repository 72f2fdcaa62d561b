package hs.app.gomanila;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hs.app.gomanila.widget.HListView;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import servers.GoManilaServer;
import servers.TwitterServer;

/**
 * Starts the app as a user would (not a test; the README's start command runs it): the two server
 * replacements with stubs/data, then Splash, and each activity it asks for, as Android would.
 * Prints the camera names on the dashboard and writes target/dashboard.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Port 0 takes any free port, and url() then gives the address the app is pointed at.
		server = new GoManilaServer(0, Paths.get("stubs/data"));
		System.setProperty("gomanila.server", server.url());
		TwitterServer twitter = new TwitterServer(0);
		twitter.useForTwitter4j();

		Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
		// Each pass waits for the current screen to start another, then builds that class from the
		// intent's component name with setup(), which creates, starts and resumes it. This runs
		// every screen from Splash up to the dashboard.
		while (!(activity instanceof DashboardCamera)) {
			Activity current = activity;
			waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
			Intent intent = shadowOf(current).getNextStartedActivity();
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		}
		HListView strip = activity.findViewById(R.id.hListViewCameras);
		waitFor(() -> strip.getChildCount() > 0);
		for (int i = 0; i < strip.getChildCount(); i++)
			System.out.println("Camera: " + ((TextView) strip.getChildAt(i).findViewById(R.id.cameraPlace)).getText());

		ImageView ad = activity.findViewById(R.id.homeAdd2), image = activity.findViewById(R.id.homeImage),
				screenshot = strip.getChildAt(0).findViewById(R.id.cameraPlaceHolder);
		// The ad, the header image and the first camera's screenshot must all be loaded before
		// drawing, or the PNG would show empty slots or the placeholder.
		waitFor(() -> ad.getDrawable() != null && image.getDrawable() != null
				&& shadowOf(screenshot.getDrawable()).getCreatedFromResId() != R.drawable.cam_placeholder);
		// Idling one more second lets the fade-in finish, so the PNG shows the images fully
		// opaque.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the images' fade-in
		View screen = activity.getWindow().getDecorView();
		// The bitmap has the decor view's size, and native graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/dashboard.png");
		// Only the Twitter server is stopped here.
		twitter.stop();
	}
}
