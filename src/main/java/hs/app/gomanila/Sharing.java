/*
 * Builds a share from the intent's "share" target and "just" mode and sends it to Facebook or
 * Twitter. For Facebook with a screenshot, DoSharing grabs the current frame of the video playing
 * in PreviewVid, writes it as a PNG to path and hands that file to the first listed activity whose
 * name contains "facebook"; the screen closes when the user returns. Other Facebook modes open a
 * feed dialog instead. For Twitter, DoSave or the bundled icon fills the preview, and the send
 * button runs DoSharing to tweet the typed text plus hashtags, attaching the saved file in
 * screenshot mode.
 */
package hs.app.gomanila;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import hs.app.gomanila.twitter.TwitterUtils;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@SuppressLint("NewApi") 
public class Sharing extends Activity implements View.OnClickListener{
	/**
	 * Values of the "share" extra; any other value, including the default 0 when the extra is
	 * missing, takes the Twitter branch in onCreate.
	 */
	public static final int SHARING_FB = 1, SHARING_TWITTER = 2;
	/**
	 * Values of the "just" extra: JUST_SCREENSHOT shares a captured video frame, JUST_SHARE shares
	 * without one.
	 */
	public static final int JUST_SCREENSHOT = 1, JUST_SHARE = 2;
	
	private Context mContext = this;
	
	private EditText et;
	private TextView hashtags;
	
	/**
	 * Shared by both tasks and recycled in onDestroy; holds either the captured frame or the asset
	 * icon.
	 */
	private Bitmap bitmap = null;
	private int shareHolder = 0;
	private int shareJust = 0;

	/**
	 * One fixed file that both tasks overwrite with the frame and that the tweet and the Facebook
	 * send intent read back.
	 */
	private String path = GVar.GO_MANILA_PATH + "images/" + "share.png";
	private AQuery aq = new AQuery(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		
		shareHolder = this.getIntent().getIntExtra("share", 0);
		shareJust =  this.getIntent().getIntExtra("just", 0);
		Log.e("shareHolder", "res-" + shareHolder);
		Log.e("shareJust", "res-" + shareJust);
		
		if (shareHolder == SHARING_FB) {
			// Facebook mode takes no typed text, so the tweet layout is hidden.
			findViewById(R.id.sharingLayout).setVisibility(View.GONE);
			if (shareJust == JUST_SCREENSHOT) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// From Honeycomb on, plain execute runs tasks one at a time, so the thread
					// pool executor is named explicitly; older versions run execute on a pool
					// already.
					new DoSharing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					new DoSharing().execute("");
				}
			} else 	{
				shareToFacebook();
			}
			
		} else {

			if (shareJust == JUST_SCREENSHOT) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new DoSave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					new DoSave().execute("");
				}
			} else {
				// In Twitter share-only mode the preview shows the bundled icon and no frame is
				// captured, so the tweet is later sent without an image.
				bitmap = getBitmapFromAsset(mContext);
				aq.find(R.id.imageShare).image(bitmap);
			}
		}
		
		findViewById(R.id.sendTweet).setOnClickListener(this);
		findViewById(R.id.backShare).setOnClickListener(this);
		
		et = (EditText)findViewById(R.id.tweet);
		hashtags = (TextView)findViewById(R.id.hashTags);
	}
	
	public Bitmap getVideoFrame() {
	    Bitmap bmp = null;
			try {
			   MediaMetadataRetriever retriever = new MediaMetadataRetriever(mContext); 
			   // Opens the same link PreviewVid is playing, read from its static data field.
			   retriever.setDataSource(mContext, Uri.parse(PreviewVid.data.getLink()));
			   int curMSec = (int)PreviewVid.video.getCurrentPosition();
			   // The player position is in milliseconds and getFrameAtTime takes microseconds, so
			   // 12,345 ms becomes 12,345,000; the long literal keeps the product from overflowing
			   // int past about 35 minutes.
			   bmp = retriever.getFrameAtTime(curMSec * 1000L);
			   retriever.release();
			} catch (Exception e) {
			   e.printStackTrace();
			}
	    
	    return bmp;
	}
	
	private void shareToFacebook() {
		Bundle params = new Bundle();
		// Start: Facebook sharing
		params.putString("name", "Go Manila");
		params.putString("caption", "#GoManila");
		params.putString("description", "With Go Manila, everything comes easy.");
		params.putString("link", "https://play.google.com/store/apps/details?id=hs.app.gomanila"); 
		// End: Facebook sharing
		
		WebDialog feedDialog = (
			new WebDialog.FeedDialogBuilder(this,
					Session.getActiveSession(),
					params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				// Every outcome shows a toast and closes the screen; only a returned post_id
				// counts as success.
				if (error == null) {
			         // When the story is posted, echo the success
			         final String postId = values.getString("post_id");
			         if (postId != null) {
			        	 GVar.toastMsg(mContext, "Facebook sharing successfully!");
			        	 finish();
			         } else {
			           // User clicked the Cancel button
			        	 GVar.toastMsg(mContext, 
			        			 "Posting cancelled");
			        	 finish();
			         }
			      } else if (error instanceof FacebookOperationCanceledException) {
			         // User clicked the "x" button
			    	  GVar.toastMsg(mContext, 
			    			  "Posting cancelled");
			    	  finish();
			      } else {
			         // Generic, ex: network error
			    	  GVar.toastMsg(mContext, 
			    			  "Error posting story");
			    	  finish();
			      }
			}
		})
		.build();
		feedDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backShare:
			finish();
			break;
		// DoSharing acts on shareHolder; for Twitter it reads the tweet and hashtag fields at the
		// moment it runs.
		case R.id.sendTweet:
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new DoSharing().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new DoSharing().execute("");
			}
			
			break;
		}
		
	}
	
	private class DoSharing extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			switch(shareHolder) {
			case Sharing.SHARING_FB:
				progressDialog = ProgressDialog.show(mContext, "", "Sharing facebook...");
				break;
			case Sharing.SHARING_TWITTER:
				progressDialog = ProgressDialog.show(mContext, "", "Posting tweet...");
				break;
			}
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try
			{
				switch(shareHolder) {
				case Sharing.SHARING_FB:
					// Only screenshot mode writes a file; true is returned even if no frame was
					// obtained, in which case the file is still created and closed empty.
					if (shareJust == JUST_SCREENSHOT) {
						bitmap = getVideoFrame();
						FileOutputStream out = new FileOutputStream(path);
						if (bitmap != null)
							bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
						out.flush();
						out.close();
					}
					
					return true;
				
				case Sharing.SHARING_TWITTER:
									
					// The leading empty string turns both CharSequences into one string, with a
					// line break between text and hashtags.
					String tweetTxt = ""+ et.getText() + " \n " + hashtags.getText();
					switch (shareJust) {
					case JUST_SCREENSHOT:
						TwitterUtils.sendTweet(GVar.prefs, tweetTxt, (Activity) mContext, path);
						return true;
					case JUST_SHARE:						
						TwitterUtils.sendTweet(GVar.prefs, tweetTxt, (Activity) mContext, null);
						return true;
					}
					// An unknown shareJust leaves the switch here and goes on to the one-second
					// wait and a false result.
					break;
				}
				
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			try
			{
				// Failed or unmatched runs wait one second before returning false, keeping the
				// progress dialog up that long.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.cancel();
			
			// The Facebook branch ignores result and launches the send intent with whatever file
			// path holds.
			switch(shareHolder) {
			case Sharing.SHARING_FB:
			    final Intent shareIntent = new Intent(Intent.ACTION_SEND); 
			    shareIntent.setType("image/png");
			    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Go Manila");
			    shareIntent.putExtra(Intent.EXTRA_TEXT, "Go Manila");
			    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			    shareIntent.putExtra(Intent.EXTRA_TITLE, "#GoManila");
			    List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
			    
			    // Send the screenshot straight to the first Facebook activity found
			    for	(final ResolveInfo app : activityList)
			    {
			        // A case-sensitive substring test on the activity class name; the loop stops
			        // at the first match, and with no match nothing is launched.
			        if (app.activityInfo.name.contains("facebook")) {
			           final ActivityInfo activity = app.activityInfo;
			           final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
			           shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			           shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			           shareIntent.setComponent(name);
			           startActivity(shareIntent);
			           break;
			       }
			    }
			    
			    // Set even when no activity matched, so the next onResume of this screen closes
			    // it.
			    fbShare = true;
			    
				break;
			case Sharing.SHARING_TWITTER:
			
				// result is true only when sendTweet returned without throwing.
				if(result) {
					GVar.toastMsg(mContext, "Tweet posted!");
				} else {
					GVar.toastMsg(mContext, "Tweet not posted...");
				}
				
				finish();
				break;
			}
			
		}
		
	}
	
	private class DoSave extends AsyncTask<String, Void, Boolean>{

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(mContext, "", "Getting image...");

		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean saved = false;
			
			try {
				bitmap = getVideoFrame();
				FileOutputStream out = new FileOutputStream(path);
				if (bitmap != null)
					bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);

				out.flush();
				out.close();
				
				// True only when a frame was captured and written; a null frame still leaves an
				// empty file and reports false.
				saved = bitmap != null;
				
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the task waits one second before reporting, keeping the progress
				// dialog up that long.
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ie)
				{
					ie.printStackTrace();
				}
			}
			
			return saved;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.cancel();
			if (result) {
				// Shows the captured frame in the preview so the user sees what will be tweeted.
				aq.find(R.id.imageShare).image(bitmap);
			} else {
				GVar.toastMsg(mContext, "Can't Get Image.");
			}
		}
		
	}
	
	/**
	 * Decodes icon.png from the app assets; returns null if the file cannot be opened or
	 * decodeStream cannot decode it.
	 */
	public static Bitmap getBitmapFromAsset(Context context)
    {
       AssetManager assetManager = context.getAssets();
       InputStream istr;
       Bitmap bitmap = null;
       try {
          istr = assetManager.open("icon.png");
          bitmap = BitmapFactory.decodeStream(istr);
          istr.close();
       } catch (IOException e) {
    	   e.printStackTrace();
       }
       return bitmap;
    }
	
	 /**
	  * Set once the Facebook send intent has been handled; onResume reads it to close the screen.
	  */
	 private boolean fbShare = false;
	
	@Override
	protected void onResume() {
		// Close once the user returns from the Facebook share screen
		if (fbShare) {
			finish();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycling frees the frame or icon pixels at once, so bitmap must not be drawn after this
		// point.
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
