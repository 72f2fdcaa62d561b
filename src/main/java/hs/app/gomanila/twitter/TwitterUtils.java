/*
 * Builds twitter4j clients with the app's consumer key and, once logged in, the access token saved
 * in the preferences. isAuthenticated checks the saved token with Twitter and records the outcome
 * in isSuccessLog. sendTweet posts with the saved token. Both make network calls, so they belong
 * off the main thread.
 */
package hs.app.gomanila.twitter;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The app's Twitter account: the access token saved in the preferences, and tweets sent with it.
 */
public class TwitterUtils {

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * PrepareRequestTokenActivity matches incoming intents against the start of this string.
	 */
	public static final String CALLBACK_URL = "gomanila-oauth://callback";
	/**
	 * These preference keys hold the access token and secret that the login activity writes.
	 */
	public static final String PREF_TOKEN = "twitter_token", PREF_SECRET = "twitter_secret";

	/**
	 * A static flag written by isAuthenticated and by the login activity; the tests reset it to
	 * false.
	 */
	public static boolean isSuccessLog = false;
	// The share that waits for the login: Sharing's JUST_ value
	public static int shareHolder = 0;

	/**
	 * A client that reads twitter4j's settings (system properties) anew.
	 */
	public static Twitter newTwitter() {
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder().build()).getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}

	private static Twitter loggedIn(SharedPreferences prefs) {
		Twitter twitter = newTwitter();
		// Missing preferences give empty strings. isAuthenticated checks for a saved token before
		// it gets here.
		twitter.setOAuthAccessToken(new AccessToken(prefs.getString(PREF_TOKEN, ""), prefs.getString(PREF_SECRET, "")));
		return twitter;
	}

	/**
	 * Sets isSuccessLog when a token is saved and Twitter accepts it.
	 */
	public static boolean isAuthenticated(SharedPreferences prefs) {
		// Without a saved token there is no network call, and isSuccessLog keeps its previous
		// value.
		if (prefs.getString(PREF_TOKEN, "").length() == 0)
			return false;
		try {
			// verifyCredentials throws a TwitterException when Twitter rejects the token, for
			// example after access is revoked.
			loggedIn(prefs).verifyCredentials();
			isSuccessLog = true;
		} catch (TwitterException e) {
			e.printStackTrace();
			isSuccessLog = false;
		}
		return isSuccessLog;
	}

	/**
	 * Tweets msg, with the image at imagePath when it is not null. Throws when the tweet fails.
	 */
	public static void sendTweet(SharedPreferences prefs, String msg, Activity act, String imagePath) throws Exception {
		StatusUpdate status = new StatusUpdate(msg);
		if (imagePath != null)
			status.setMedia(new File(imagePath));
		// Failures are not caught, so they reach the caller.
		loggedIn(prefs).updateStatus(status);
	}
}
