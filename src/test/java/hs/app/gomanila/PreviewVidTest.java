/*
 * Plays a camera's link in PreviewVid with Robolectric's media player shadow. It checks that
 * buffering start and end switch the spinner, the playing state, and whether share opens a menu or
 * only warns with a toast.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import hs.app.gomanila.getset.CameraDetails;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PreviewVidTest extends AppTest {

	@Test
	public void playsTheLinkAndBufferingTogglesTheSpinnerAndSharing() throws Exception {
		CameraDetails cam = new CameraDetails();
		cam.setName("EDSA Kamuning");
		cam.setLink("http://127.0.0.1/cams/edsa");
		// The shadow player only plays sources registered beforehand; this one is 60 seconds long
		// and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(cam.getLink())),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The listener keeps the shadow of the player the screen creates, so info events can later
		// be fired at it.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);

		// newInstance must come before launch, because the screen takes its camera from the static
		// data newInstance sets.
		PreviewVid.newInstance(cam);
		PreviewVid preview = launch(PreviewVid.class, null);
		waitFor(() -> PreviewVid.video.isPlaying());
		assertEquals(DataSource.toDataSource(preview, Uri.parse(cam.getLink())), player[0].getDataSource());
		View spinner = preview.findViewById(R.id.prevProgress);
		View share = preview.findViewById(R.id.prevShare);

		player[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// While buffering, the video reports that it is not playing, and share refuses with a
		// toast.
		assertTrue(!PreviewVid.video.isPlaying());
		share.performClick();
		assertEquals("Cannot be share at this moment. Please wait..", ShadowToast.getTextOfLatestToast());

		player[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, spinner.getVisibility());
		// Buffering end also hides the black placeholder over the video.
		assertEquals(View.GONE, preview.findViewById(R.id.prevBlackPH).getVisibility());
		assertTrue(PreviewVid.video.isPlaying());
		share.performClick();
		assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
	}
}
