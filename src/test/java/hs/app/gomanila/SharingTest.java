/*
 * Shares to Twitter and Facebook from the dashboard and from the video preview. A Twitter share
 * starts PrepareRequestTokenActivity, which opens a browser URL. The test fetches that URL from
 * the local TwitterServer and hands the redirect back to the activity, as a browser would, then
 * posts through the Sharing screen that the activity starts. Posted tweets are read back from the
 * server's tweets list, and the login result from the static TwitterUtils.isSuccessLog. Facebook
 * is checked only through its feed dialog's buttons and toasts.
 */
package hs.app.gomanila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import hs.app.gomanila.twitter.PrepareRequestTokenActivity;
import hs.app.gomanila.twitter.TwitterUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import servers.TwitterServer;

public class SharingTest extends AppTest {

	private static final String CAMERAS = "{\"data\":[" + camera("1", "EDSA Kamuning") + "]}";
	// One for the whole run: twitter4j keeps the settings it first read for its authorization URL
	private static TwitterServer twitter;

	@Before
	public void startTwitter() throws Exception {
		// The server is created once for the run; each test then empties its tweet list, so counts
		// start at zero.
		if (twitter == null) {
			twitter = new TwitterServer(0);
			twitter.useForTwitter4j();
		}
		twitter.tweets.clear();
	}

	/** Taps share, then the menu item with this title. */
	private static void share(Activity screen, int button, String title) {
		screen.findViewById(button).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++)
			if (popup.getMenu().getItem(i).getTitle().equals(title))
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
	}

	/** Logs in as the user would in the browser; answers the Sharing screen the login opens. */
	private Intent twitterLogin(Activity from) throws Exception {
		Intent login = shadowOf(from).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), login.getComponent().getClassName());
		ActivityController<PrepareRequestTokenActivity> controller = start(PrepareRequestTokenActivity.class, login);
		// The request token is fetched in the background, so the test waits until the activity
		// starts the browser.
		waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());

		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302's Location header, the callback URL, can be
		// handed to the activity by hand.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String callback = page.getHeaderField("Location");
		// newIntent delivers the callback to the same running activity, which then starts the
		// screen returned here.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		assertTrue(TwitterUtils.isSuccessLog);
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	private void tweet(Intent sharing, String text) throws Exception {
		Sharing screen = launch(Sharing.class, sharing);
		// The tweet is sent only after the shared image is shown.
		waitFor(() -> ((android.widget.ImageView) screen.findViewById(R.id.imageShare)).getDrawable() != null);
		((EditText) screen.findViewById(R.id.tweet)).setText(text);
		screen.findViewById(R.id.sendTweet).performClick();
		waitFor(() -> "Tweet posted!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void textTweetFromHomeGoesThroughTheLogin() throws Exception {
		serve(CAMERAS, null, null);
		DashboardCamera dashboard = startFromSplash();
		share(dashboard, R.id.homeShare, "Twitter");
		Intent sharing = twitterLogin(dashboard);
		// The "just" extra tells Sharing what to share: from home, text only.
		assertEquals(Sharing.JUST_SHARE, sharing.getIntExtra("just", 0));

		tweet(sharing, "Traffic is light");
		// The app adds " \n #GoManila" to the typed text.
		assertEquals("[Traffic is light \n #GoManila]", twitter.tweets.toString());
	}

	@Test
	public void frameTweetFromThePreviewCarriesTheImage() throws Exception {
		serve(CAMERAS, null, null);
		startFromSplash();
		Context app = RuntimeEnvironment.getApplication();
		Uri link = Uri.parse(GVar.arrCam.get(0).getLink());
		// The stream is registered as one hour long, so a position 40 minutes in is valid.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, link), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		PreviewVid.newInstance(GVar.arrCam.get(0));
		PreviewVid preview = launch(PreviewVid.class, null);
		waitFor(() -> PreviewVid.video.isPlaying());
		player[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);

		share(preview, R.id.prevShare, "Twitter");
		Intent sharing = twitterLogin(preview);
		assertEquals(Sharing.JUST_SCREENSHOT, sharing.getIntExtra("just", 0));
		// The stream stalls 40 minutes in, where the time in microseconds no longer fits an int
		player[0].invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		// 40 × 60 × 1000 = 2,400,000 ms, which is 2,400,000,000 microseconds, past the int maximum
		// of 2,147,483,647.
		player[0].setCurrentPosition(40 * 60 * 1000);
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(app, link), PreviewVid.video.getCurrentPosition() * 1000,
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

		tweet(sharing, "EDSA now");
		assertEquals(1, twitter.tweets.size());
		// The server reports an attached image by its byte count, so the pattern needs a positive
		// size; the message shows the actual tweet when the match fails.
		assertTrue(twitter.tweets.get(0), twitter.tweets.get(0).matches("EDSA now \n #GoManila \\[image [1-9]\\d* bytes\\]"));
	}

	@Test
	public void facebookFeedShareAndCancelToastAsTheCodeSays() throws Exception {
		DashboardCamera dashboard = launch(DashboardCamera.class, null);
		share(dashboard, R.id.homeShare, "Facebook"); // the login
		// Each pair holds the feed dialog button to press and the toast that press must give.
		for (String[] choice : new String[][] { { "Share", "Facebook sharing successfully!" }, { "Cancel", "Posting cancelled" } }) {
			share(dashboard, R.id.homeShare, "Facebook");
			Sharing screen = launch(Sharing.class, shadowOf(dashboard).getNextStartedActivity());
			Dialog feed = ShadowDialog.getLatestDialog();
			button((ViewGroup) feed.getWindow().getDecorView(), choice[0]).performClick();
			assertEquals(choice[1], ShadowToast.getTextOfLatestToast());
			assertTrue(screen.isFinishing());
		}
	}

	/**
	 * A depth-first search that returns the first Button whose text equals the label, or null if
	 * none does.
	 */
	private static View button(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString()))
				return child;
			View found = child instanceof ViewGroup ? button((ViewGroup) child, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void aTokenTheServerRefusesIsNoLogin() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("GO_MANILA_PREFS", Context.MODE_PRIVATE).edit()
				.putString(TwitterUtils.PREF_TOKEN, "forged").putString(TwitterUtils.PREF_SECRET, "forged").commit();
		startFromSplash();
		// A stored token pair that the server refuses leaves isSuccessLog false, so a token in
		// preferences alone does not count as a login.
		assertFalse(TwitterUtils.isSuccessLog);
	}
}
