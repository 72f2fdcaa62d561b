/*
 * Plays one camera's video link full screen in a Vitamio VideoView and lets the user share a still
 * of it to Facebook or Twitter. The static data field must be set, as newInstance does, before
 * onResume, which reloads the link on every resume; onInfo then toggles the loading views and the
 * isPlayed flag as buffering starts and ends. The share button stays blocked until isPlayed is
 * true, then offers Facebook and Twitter entries that start the Sharing screen in screenshot mode
 * or a login first. Sharing reads the static data and video fields to grab the current frame,
 * while a banner ad and Facebook and Flurry lifecycle calls run alongside.
 */
package hs.app.gomanila;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hs.app.gomanila.getset.CameraDetails;
import hs.app.gomanila.twitter.PrepareRequestTokenActivity;
import hs.app.gomanila.twitter.TwitterUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Arrays;

/**
 * Displays video to full screen
 * @category Preview Window
 * 
 */
public class PreviewVid extends Activity implements MediaPlayer.OnInfoListener {
	
	/**
	 * Holds this activity so the anonymous listeners can pass it as a Context or cast it back to
	 * Activity.
	 */
	private Context mContext = this;
	
	/**
	 * Static so Sharing can read the current playback position for its screenshot; assigned in
	 * setUpViews and cleared in onDestroy.
	 */
	public static VideoView video;	// Video Player
	
	/**
	 * Static and read both in onResume and by Sharing.getVideoFrame, so it must be set before this
	 * screen resumes; if it is null, onResume's call on it throws and the error toast is shown
	 * instead.
	 */
	public static CameraDetails data; // Camera data, its link is the video to play
	
	private ProgressBar prog;	// Show progress of loading video
	
	private View placeHolder; // Shown while video is loading
	
	/**
	 * True only between a buffering-end event and the next buffering start or resume; the share
	 * button checks it so a screenshot is only taken while frames are playing.
	 */
	private boolean isPlayed = false;
	
	private AdView adView;	// Admob publicize ads
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";	// Ad unit id from the Admob account
    private static final int AD_ID = 38965274;	// Identity for loading ads banner
	
	private RelativeLayout relative; // Top layout that holds the ads banner
	
	//Start: Facebook sharing
    private UiLifecycleHelper uiHelper;
	private Session.StatusCallback callback = new SessionStatusCallback();
    //End: Facebook sharing
	
	 /**
     * Sets up a full screen window without title
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so these two calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_video);
		setUpViews();
		
		//Start: Facebook sharing
		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper must see each lifecycle step, so onResume, onPause, onSaveInstanceState,
		// onActivityResult and onDestroy all forward to it.
		uiHelper.onCreate(savedInstanceState);
		//End: Facebook sharing
	}
    
    /**
     * initialize views from a layout
     */
    private void setUpViews() {
		video = (VideoView) findViewById(R.id.prevVideo);
		prog = (ProgressBar) findViewById(R.id.prevProgress);
		placeHolder = findViewById(R.id.prevBlackPH);
		
		video.setBufferSize(2048);
		video.requestFocus();
		// Buffering events go to onInfo, which drives the loading views and the share gate.
		video.setOnInfoListener(this);
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {	
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setPlaybackSpeed(1.0f);
			}
		});
		
		findViewById(R.id.backPrev).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		findViewById(R.id.prevShare).setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				// Until the first buffering end after a resume, tapping share only shows the wait
				// toast.
				if (isPlayed) {
					
					// PopupMenu exists from Honeycomb on; older devices get an AlertDialog list
					// with the same two choices.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						   
						final PopupMenu popup = new PopupMenu(mContext, v);
						popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
						
						popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								
								Log.i("onMenuClick", "Items:" + item.getTitle());
								// Items are matched by title, ignoring case, so an item with any
								// other title does nothing but is still reported as handled by the
								// true return.
								if (item.getTitle().toString().equalsIgnoreCase("Facebook")) {
									Session session = Session.getActiveSession();
									// With an open session the Sharing screen starts at once;
									// otherwise a read session asking for the email permission is
									// opened, its result returns through onActivityResult and the
									// callback, which only logs, so the user taps share again
									// after logging in.
									if (session.isOpened()) {
										Intent intent = new Intent(mContext, Sharing.class);
										intent.putExtra("share", Sharing.SHARING_FB);
										intent.putExtra("just", Sharing.JUST_SCREENSHOT);
										startActivity(intent);
									} else {
										session.openForRead(new Session.OpenRequest((Activity) mContext)
									    .setPermissions(Arrays.asList("email"))
									    .setCallback(callback));
									}
								} else if (item.getTitle().toString().equalsIgnoreCase("Twitter")) {
									
									if (TwitterUtils.isSuccessLog) {		
										Intent intent = new Intent(mContext, Sharing.class);
										intent.putExtra("share", Sharing.SHARING_TWITTER);
										intent.putExtra("just", Sharing.JUST_SCREENSHOT);
										startActivity(intent);
									} else {
										// The screenshot mode is stored in TwitterUtils before the
										// token activity starts the login.
										TwitterUtils.shareHolder = Sharing.JUST_SCREENSHOT;
										GVar.toastMsg(mContext, "Log-in your twitter account..");
										Intent intent = new Intent(mContext, PrepareRequestTokenActivity.class);
										startActivity(intent);
									}
									
								}
								
								return true;
							}
						});
						
						popup.show();
						
					} else {
						AlertDialog.Builder build = new AlertDialog.Builder(mContext);
						build.setTitle("Share");
						// which is the tapped item's position in R.array.shares, so the cases
						// assume Facebook first and Twitter second; any other index does nothing.
						build.setItems(R.array.shares, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0: // Facebook
									Session session = Session.getActiveSession();
									if (session.isOpened()) {
										Intent intent = new Intent(mContext, Sharing.class);
										intent.putExtra("share", Sharing.SHARING_FB);
										intent.putExtra("just", Sharing.JUST_SCREENSHOT);
										startActivity(intent);
									} else {
										session.openForRead(new Session.OpenRequest((Activity) mContext)
									    .setPermissions(Arrays.asList("email"))
									    .setCallback(callback));
									}
									break;
									
								case 1: // Twitter
									if (TwitterUtils.isSuccessLog) {		
										Intent intent = new Intent(mContext, Sharing.class);
										intent.putExtra("share", Sharing.SHARING_TWITTER);
										intent.putExtra("just", Sharing.JUST_SCREENSHOT);
										startActivity(intent);
									} else {
										TwitterUtils.shareHolder = Sharing.JUST_SCREENSHOT;
										GVar.toastMsg(mContext, "Log-in your twitter account..");
										Intent intent = new Intent(mContext, PrepareRequestTokenActivity.class);
										startActivity(intent);
									}
									break;
								}	
							}
						});
						
						build.setInverseBackgroundForced(true);
						build.create();
						build.show();
					}
					
					
				} else {
					
					
					GVar.toastMsg(mContext, "Cannot be share at this moment. Please wait..");
					
					
				}
				
				
			}
		});
		
		relative = (RelativeLayout)findViewById(R.id.prevVideoTopLayout);
		// The banner is only built when online at creation; otherwise adView stays null, which is
		// why onPause, onResume and onDestroy check it.
		if (GVar.isConnected(this)) {
        	this.adView = new AdView(this);
            this.adView.setAdSize(AdSize.BANNER);
            this.adView.setAdUnitId(AD_UNIT_ID);
            this.adView.setId(AD_ID); // this is an arbitrary id
            
            RelativeLayout.LayoutParams adParams = new
                    RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    	    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // These rules place the banner centered between the back and share buttons.
            adParams.addRule(RelativeLayout.RIGHT_OF,R.id.backPrev);
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adParams.addRule(RelativeLayout.LEFT_OF, R.id.prevShare);
            
            relative.addView(adView, adParams);
            
            // Requests from the emulator are marked as test requests.
            AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
            .build();
            this.adView.loadAd(adRequest);
            
        }
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Other info codes are ignored but still reported as handled by the true return.
		switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            // If the player is not playing, nothing changes here, isPlayed included.
            if (video.isPlaying()) {
                video.pause();
                prog.setVisibility(View.VISIBLE);
                placeHolder.setVisibility(View.VISIBLE);
                isPlayed = false;
            }
            break;
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            // Buffering end always restarts playback, hides the loading views and opens sharing,
            // whatever state the player was in.
            video.start();
            prog.setVisibility(View.GONE);
            placeHolder.setVisibility(View.GONE);
            isPlayed = true;
            break;
		}
		return true;
	}
	
	/**
	 * Stores the video data and creates a new instance of this class
	 * @return PreviewVid 
	 */
	public static PreviewVid newInstance(CameraDetails vid) {
		// The camera goes into the static field that onResume plays from and Sharing grabs frames
		// from.
		data = vid;

		return new PreviewVid();
	}
	
	/**
     * Starts the Flurry session
     */
    @Override
    protected void onStart() {
      super.onStart();
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    /**
     * Ends the Flurry session
     */
    @Override
    protected void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//Start: Facebook sharing
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Routes Facebook session changes, from openForRead and from the helper, to
			// onSessionStateChange, which only logs them.
			onSessionStateChange(session, state, exception);
		}
	}
	
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Log.i("HomeFacebook", "Logged in...");
		} else if (state.isClosed()) {
			Log.i("HomeFacebook", "Logged out...");
		}
	}
	//End: Facebook sharing
	
	//Start: Facebook sharing		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
		// Passing the result to the active session lets a login started by openForRead complete.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}	
	//End: Facebook sharing

	// Start: Facebook sharing
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	// End: Facebook sharing
	
	
	@Override
	protected void onResume() {
		super.onResume();
		//Start: Facebook sharing
		Session session = Session.getActiveSession();
		// Replays the current session state to the logger only when it is open or closed; other
		// states log nothing.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		
		
		uiHelper.onResume();
		//End: Facebook sharing
		if (adView != null) {
			adView.resume();
		}
		
		try {
			// Each resume reloads the video from its link with the loading views shown; they stay
			// visible until buffering ends. If data is null or the link cannot be parsed, the
			// spinner is hidden and the user is told.
			prog.setVisibility(View.VISIBLE);
			placeHolder.setVisibility(View.VISIBLE);
			video.setVideoURI(Uri.parse(data.getLink()));
		} catch (Exception e) {
			e.printStackTrace();
			prog.setVisibility(View.GONE);
			GVar.toastMsg(mContext, "Can't play this camera.");
		}
		
		// Sharing stays blocked until onInfo reports buffering end for the link just set.
		isPlayed = false;
	}
	
	//Start: Facebook sharing
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		// The shared player goes with this screen.
		video = null;
	}
	//End: Facebook sharing
}
