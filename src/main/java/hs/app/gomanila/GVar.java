/*
 * Static state shared by every screen: the camera, announcement and ad data other screens fill in,
 * plus helpers for connectivity, toasts, preferences, random numbers and releasing view trees. The
 * lists are created once and live for the whole process, so callers clear them rather than replace
 * them. The tests also clear them between runs, because static fields outlive a single test.
 */
package hs.app.gomanila;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import hs.app.gomanila.getset.Advertisement;
import hs.app.gomanila.getset.Announcement;
import hs.app.gomanila.getset.CameraDetails;

import java.util.ArrayList;
import java.util.Random;

/**
 * Values shared by every screen of the app.
 */
public class GVar {

	public static SharedPreferences prefs;
	public static ArrayList<CameraDetails> arrCam = new ArrayList<CameraDetails>();
	public static Announcement announcements;
	public static ArrayList<Advertisement> ads = new ArrayList<Advertisement>();
	public static boolean isMorning = true;
	// Density folder of the ad images on the server, set by Splash
	public static String imageDrawable = "drawable-mdpi";

	// Ends with a separator: callers append folder and file names to it directly
	public static final String GO_MANILA_PATH = Environment.getExternalStorageDirectory().getPath() + "/GoManila/";

	/**
	 * Base URL of the GoManila server, from the "gomanila.server" system property.
	 */
	public static String server() {
		// The property is read on every call, so setting it at runtime sends all later requests
		// elsewhere. The base ends with a slash, and ServerConnect appends paths such as
		// "api/camera" directly.
		return System.getProperty("gomanila.server", "http://192.168.1.26/projects/gomanila/");
	}

	public static void unbindDrawables(View view) {
		// Walks the tree depth first and clears each background's callback, so the drawable no
		// longer points back at its view.
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		// AdapterView is skipped because its removeAllViews throws; its rows belong to its
		// adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and that case also counts as
		// offline.
		return info != null && info.isConnected();
	}

	public static void toastMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void saveToCacheInt(String key, int value, Context context) {
		// commit writes the value to storage before returning, so it blocks the calling thread
		// until the value is stored.
		context.getSharedPreferences("ERAP_GO_MANILA", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int randInt(int min, int max) {
		// max - min + 1 is the number of values. For example, randInt(2, 5) calls nextInt(4),
		// which gives 0 to 3, and adding 2 shifts that to 2 to 5.
		return new Random().nextInt(max - min + 1) + min;
	}
}
