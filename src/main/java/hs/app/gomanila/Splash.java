/*
 * Shows a splash screen while a background task loads the camera list, the current announcement
 * and the ads from the server into shared GVar fields, then swaps itself for DashboardCamera.
 * onCreate must set GVar.prefs before starting the task, since the task reads it for the Twitter
 * check. It also records a density-based drawable folder name and creates the local image folders.
 * onDestroy cancels the task if the screen closes first.
 */
package hs.app.gomanila;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.androidquery.AQuery;

import hs.app.gomanila.getset.Advertisement;
import hs.app.gomanila.getset.Announcement;
import hs.app.gomanila.getset.CameraDetails;
import hs.app.gomanila.server.ServerConnect;
import hs.app.gomanila.twitter.TwitterUtils;

import io.vov.vitamio.LibsChecker;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends Activity{

	private AQuery aq = new AQuery(this); 
	private GetCameras getCamera;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On a failed Vitamio check onCreate stops here: no layout, no loading and no folders, and
		// getCamera stays null.
		if (!LibsChecker.checkVitamioLibs(this))
		{
			return;
		}
		else
		{
			setContentView(R.layout.splash);
			
			//AndroidQuery API
			aq.find(R.id.logo).image(this.getResources().getDrawable(R.drawable.splash));
			aq.find(R.id.hsLogo).image(this.getResources().getDrawable(R.drawable.big_logo_hs));
			
			//SharedPreference
			GVar.prefs = getSharedPreferences("GO_MANILA_PREFS", MODE_PRIVATE);

			//Get Cameras + Advertisements (Call AsncTask)
			getCamera = new GetCameras();
			// From Honeycomb on, plain execute runs tasks one by one on a serial executor; the
			// thread pool lets this load run beside other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getCamera.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				getCamera.execute("");
			
			//Detect Display Density and Pick the Matching Drawable Folder
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        // Low density also gets mdpi, and any unlisted density, such as DENSITY_TVDPI (213),
	        // falls to the default and gets drawable-xxhdpi.
	        switch(metrics.densityDpi){
	            case DisplayMetrics.DENSITY_LOW:
	            	GVar.imageDrawable = "drawable-mdpi";
	                break;
	            case DisplayMetrics.DENSITY_MEDIUM:
	            	GVar.imageDrawable = "drawable-mdpi";
	                break;
	            case DisplayMetrics.DENSITY_HIGH:
	            	GVar.imageDrawable = "drawable-hdpi";
	                break;
	            case DisplayMetrics.DENSITY_XHIGH:
	            	GVar.imageDrawable = "drawable-xhdpi";
	                break;
	            case DisplayMetrics.DENSITY_XXHIGH:
	            	GVar.imageDrawable = "drawable-xxhdpi";
	                break;
	            default:
	            	GVar.imageDrawable = "drawable-xxhdpi";
	                break;
	        }
	        
	        //Create Image Folder
	        File dir = new File(GVar.GO_MANILA_PATH);
	        if(!dir.exists()){
	        	dir.mkdir();
	        }
	        
	        // mkdir makes one level only, so the parent folder above has to be created first.
	        File dir2 = new File(GVar.GO_MANILA_PATH + "images/");
	        if(!dir2.exists())
	        	dir2.mkdir();
		}

	}
	
	//Check Twitter Authentication + Get Camera Lists
	private class GetCameras extends AsyncTask<String, Long, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			ServerConnect server;
			String json;
			
			//Try Twitter Authentication
			if(!TwitterUtils.isSuccessLog)
				TwitterUtils.isAuthenticated(GVar.prefs);

			// An exception in the camera or ads steps skips the rest of this block, so a bad
			// camera entry leaves arrCam partly filled and no ads loaded.
			try{
				//Camera Lists
				GVar.arrCam.clear();
				server = new ServerConnect();
				json = server.getCamera();
				
				JSONObject jObj = new JSONObject(json);
				JSONArray camArr = jObj.getJSONArray("data");
				
				Log.i("jsonCount",camArr.length()+"");
				
				JSONObject objCam;
				CameraDetails cam;
				
				for(int x = 0; x < camArr.length(); x++)
				{
					objCam = camArr.getJSONObject(x);
					
					cam = new CameraDetails();
					cam.setId(objCam.getString("camera_id"));
					cam.setName(objCam.getString("camera_name"));
					cam.setLink(objCam.getString("camera_url_link"));
					// For example, a camera_screenshot_day of cam1.jpg gives server() followed by
					// api/uploads/cam1.jpg.
					cam.setImageMorning(GVar.server().concat("api/uploads/").concat(objCam.getString("camera_screenshot_day")));
					cam.setImageEvening(GVar.server().concat("api/uploads/").concat(objCam.getString("camera_screenshot_night")));
					
					GVar.arrCam.add(cam);
				}
				
				//Announcement
				try {
					// The announcement has its own try, so a failed announcement does not stop the
					// ads from loading.
					json = server.getAnnouncement();
					JSONObject jsonObj = new JSONObject(json).getJSONObject("data");
					
					GVar.announcements = new Announcement();
					GVar.announcements.setId(jsonObj.getInt("announcement_id"));
					GVar.announcements.setTitle(jsonObj.getString("announcement_title"));
					GVar.announcements.setBody(jsonObj.getString("announcement_body"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				//Advertisements
				json = server.getAdvertisement();
				// The list is cleared only after the request returns, so if getAdvertisement
				// throws, the old ads stay.
				GVar.ads.clear();
				
				JSONObject jsonobjAds = new JSONObject(json);
				JSONArray adsArr = jsonobjAds.getJSONArray("data");
				for (int x = 0; x < adsArr.length(); x++) {
					JSONObject objAd = adsArr.getJSONObject(x);
					Advertisement ad = new Advertisement();
					ad.setImage(objAd.getString("ads_image"));
					ad.setDuration(objAd.getInt("ads_duration"));
					ad.setUrl(objAd.getString("ads_url"));
					GVar.ads.add(ad);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			try {
				// Keeps the splash up one more second after loading.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Finishing removes the splash from the back stack, and the zero transition turns off
			// the switch animation.
			Splash.this.finish();
			Splash.this.startActivity(new Intent(Splash.this,DashboardCamera.class));
			overridePendingTransition(0, 0);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(getCamera != null)
		{
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so closing the
			// splash early does not open the dashboard.
			getCamera.cancel(true);
			getCamera = null;
		}
		
		GVar.unbindDrawables(findViewById(R.id.splashLayout));
		System.gc();
	}
}
