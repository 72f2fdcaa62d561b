/*
 * Runs the two steps of Twitter's OAuth login. onCreate gets a request token in the background and
 * opens its authorization page in the browser. When an intent carrying the callback URI reaches
 * this activity through onNewIntent, its verifier is traded for an access token. The token is
 * saved into GVar.prefs, and Sharing starts with the share value held in TwitterUtils.shareHolder.
 */
package hs.app.gomanila.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import hs.app.gomanila.GVar;
import hs.app.gomanila.Sharing;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter login: opens the authorization page, and when Twitter comes back to the callback URI,
 * saves the access token and goes on with the pending share.
 */
public class PrepareRequestTokenActivity extends Activity {

	/**
	 * The same client obtains the request token and later exchanges it.
	 */
	private Twitter twitter;
	/**
	 * Null until the first task succeeds; onNewIntent ignores callbacks that arrive before then.
	 */
	private RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		twitter = TwitterUtils.newTwitter();
		new AsyncTask<Void, Void, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Void... params) {
				try {
					return twitter.getOAuthRequestToken(TwitterUtils.CALLBACK_URL);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken token) {
				// Null means the request failed and was already logged; the user is told and the
				// screen closes.
				if (token == null) {
					GVar.toastMsg(PrepareRequestTokenActivity.this, "Can't connect to Twitter.");
					finish();
					return;
				}
				requestToken = token;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthorizationURL())));
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		// Ignores intents with no data, intents that arrive before the request token, and intents
		// whose URI is not the callback.
		if (uri == null || requestToken == null || !uri.toString().startsWith(TwitterUtils.CALLBACK_URL))
			return;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// oauth_verifier is the query parameter Twitter adds when it redirects to the
					// callback.
					AccessToken token = twitter.getOAuthAccessToken(requestToken, uri.getQueryParameter("oauth_verifier"));
					// commit writes on this background thread, so the token is stored before
					// onPostExecute starts Sharing.
					GVar.prefs.edit().putString(TwitterUtils.PREF_TOKEN, token.getToken())
							.putString(TwitterUtils.PREF_SECRET, token.getTokenSecret()).commit();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Set on success and on failure, so later readers see this login's outcome.
				TwitterUtils.isSuccessLog = result;
				if (result) {
					Intent share = new Intent(PrepareRequestTokenActivity.this, Sharing.class);
					share.putExtra("share", Sharing.SHARING_TWITTER);
					// shareHolder carries the share the user chose before the login began.
					share.putExtra("just", TwitterUtils.shareHolder);
					startActivity(share);
				} else {
					GVar.toastMsg(PrepareRequestTokenActivity.this, "Twitter log-in failed.");
				}
				// Finishing on both paths keeps this screen off the back stack.
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
