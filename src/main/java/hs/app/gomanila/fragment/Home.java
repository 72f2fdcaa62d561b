/*
 * Runs the home screen: a header image, a horizontal camera list loaded in the background, a
 * rotating ad banner, an announcement dialog, buttons that open other screens, and a how-to pager
 * overlay. setUpViews wires the views and starts DoCameraList, which fills the shared GVar.arrCam
 * once and copies it into camList. Its onPostExecute then binds the list, starts adsRotate and may
 * show the announcement. The pager, indicator, adapter and aq are static so the static backHome
 * can open or close the overlay, which works only after a Home view has been set up. Each
 * lifecycle method forwards to a UiLifecycleHelper for the Facebook session.
 */
package hs.app.gomanila.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.androidquery.AQuery;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import hs.app.gomanila.DashboardCamera;
import hs.app.gomanila.GVar;
import hs.app.gomanila.Maps;
import hs.app.gomanila.Maps2;
import hs.app.gomanila.PreviewVid;
import hs.app.gomanila.R;
import hs.app.gomanila.Sharing;
import hs.app.gomanila.adapter.CamAdapter;
import hs.app.gomanila.getset.CameraDetails;
import hs.app.gomanila.howto.HowTo1;
import hs.app.gomanila.howto.HowTo2;
import hs.app.gomanila.howto.HowTo3;
import hs.app.gomanila.howto.HowTo4;
import hs.app.gomanila.server.ServerConnect;
import hs.app.gomanila.twitter.PrepareRequestTokenActivity;
import hs.app.gomanila.twitter.TwitterUtils;
import hs.app.gomanila.widget.HListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends Fragment implements View.OnClickListener {

	/**
	 * Static, like the three fields below, and replaced by each setUpViews call, so backHome
	 * always works on the most recently created Home view.
	 */
	private static ViewPager pager;
	private static MyPagerAdapter pagerAdapter;
	private static CirclePageIndicator pageIndicator;
	/**
	 * Copy of GVar.arrCam that the camera list adapter shows and that item clicks index into; it
	 * is rebuilt on every DoCameraList run.
	 */
	private static ArrayList<CameraDetails> camList = new ArrayList<CameraDetails>();

	private View view;
	private DashboardCamera main;
	private static AQuery aq;
	private HListView hListCam;
	/**
	 * True while the how-to overlay is shown; only backHome changes it.
	 */
	public static boolean isHowToOpen = false;
	/**
	 * Index into GVar.ads of the ad last loaded into the banner; the banner click opens the URL of
	 * this same ad.
	 */
	private int adsHolder = 0;
	private int curPosition = 0;
	/**
	 * Stays null until the first rotation starts; onPostExecute checks it so a fragment starts at
	 * most one schedule, and onDestroy shuts it down.
	 */
	private ScheduledExecutorService sesAds;

	private UiLifecycleHelper uiHelper;
	private Session.StatusCallback callback = new SessionStatusCallback();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here because every later lifecycle callback forwards to it, and onCreate runs
		// before them.
		this.uiHelper = new UiLifecycleHelper(getActivity(), callback);
		this.uiHelper.onCreate(savedInstanceState);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	/**
	 * Only logs; sharing code reads the session state directly instead of reacting here.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			Log.i("HomeFacebook", "Logged in...");
		} else if (state.isClosed()) {
			Log.i("HomeFacebook", "Logged out...");
		}
	}

	/**
	 * Passes results on so a Facebook login started by openForRead in onClick can finish and
	 * report back through callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.uiHelper.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(getActivity(), requestCode,
				resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		this.uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_home, container, false);
		setUpViews();
		return view;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setUpViews() {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Low and medium density screens get the image scaled down to 100 by 61 pixels; every
		// other density loads it at its own size.
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
		case DisplayMetrics.DENSITY_MEDIUM:
			Picasso.with(getActivity()).load(R.drawable.home_image)
					.resize(100, 61)
					.into((ImageView) view.findViewById(R.id.homeImage));
			Log.e("DENSITY_MEDIUM", "MedLow");
			break;
		default:
			Log.e("default", "default");
			Picasso.with(getActivity()).load(R.drawable.home_image)
					.into((ImageView) view.findViewById(R.id.homeImage));
			break;
		}

		// Static so backHome can find the how-to container from a static context.
		aq = new AQuery(view);

		pagerAdapter = new MyPagerAdapter(getFragmentManager());

		pager = (ViewPager) view.findViewById(R.id.pagerHowTo);
		pageIndicator = (CirclePageIndicator) view
				.findViewById(R.id.circleIndicator);

		// The host activity must be a DashboardCamera, or this cast throws; onClick uses it to
		// swap fragments.
		main = (DashboardCamera) getActivity();

		// Sets GVar.isMorning before the camera list loads.
		checkMorning();

		hListCam = (HListView) view.findViewById(R.id.hListViewCameras);

		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool lets
		// this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DoCameraList().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else
			new DoCameraList().execute("");

		view.findViewById(R.id.homeButInfo).setOnClickListener(this);
		view.findViewById(R.id.homeButDirectory).setOnClickListener(this);
		view.findViewById(R.id.homeButMap).setOnClickListener(this);
		view.findViewById(R.id.homeSearch).setOnClickListener(this);
		view.findViewById(R.id.showHowTo).setOnClickListener(this);
		view.findViewById(R.id.homeAdd2).setOnClickListener(this);
		view.findViewById(R.id.homeShare).setOnClickListener(this);

		hListCam.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				// Passes the tapped camera through PreviewVid.newInstance before starting the
				// PreviewVid activity.
				curPosition = pos;
				CameraDetails vd = camList.get(curPosition);
				PreviewVid.newInstance(vd);
				startActivity(new Intent(getActivity(), PreviewVid.class));
			}
		});

		// Only an announcement whose id is higher than the one stored under "id" is shown; its id
		// is saved before the dialog opens. onPostExecute runs the same check again after a
		// successful load.
		int idAnnounce = getActivity().getSharedPreferences("ERAP_GO_MANILA",
				Context.MODE_PRIVATE).getInt("id", 0);

		if (GVar.announcements != null) {
			if (idAnnounce < GVar.announcements.getId()) {
				GVar.saveToCacheInt("id", GVar.announcements.getId(),
						getActivity());

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());

				// set title
				alertDialogBuilder.setTitle(GVar.announcements.getTitle());

				// set dialog message
				alertDialogBuilder
						.setMessage(GVar.announcements.getBody())
						.setCancelable(false)
						.setPositiveButton("Got it!",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			}
		}
	}

	private class DoCameraList extends AsyncTask<String, Long, Boolean> {

		/**
		 * Opened in onPreExecute and closed in onPostExecute unless the fragment has lost its
		 * activity.
		 */
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// One load at a time: a load started meanwhile, as by a turn of the screen, waits and
				// then copies the cameras this one fetched.
				synchronized (GVar.arrCam) {
					// The server is asked only while the shared list is empty; any earlier
					// successful load is reused.
					if (GVar.arrCam.size() == 0) {
						GVar.arrCam.clear();
						ServerConnect server = new ServerConnect();
						String json = server.getCamera();
						// The reply must be an object with a "data" array whose items all carry
						// the five keys read below; a missing key throws JSONException and ends
						// the loop, leaving cameras already added in GVar.arrCam.
						JSONObject obj = new JSONObject(json);

						JSONArray jsonArray = obj.getJSONArray("data");
						Log.i("jsonCount", "" + jsonArray.length());

						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject objCam = jsonArray.getJSONObject(i);
							CameraDetails cam = new CameraDetails();

							cam.setId(objCam.getString("camera_id"));
							cam.setName(objCam.getString("camera_name"));
							cam.setLink(objCam.getString("camera_url_link"));

							// Screenshot URLs are built as GVar.server() plus "api/uploads/" plus
							// the file name from the reply; one set is for day and one for night.
							cam.setImageMorning(GVar.server() + "api/uploads/"
									+ objCam.getString("camera_screenshot_day"));

							cam.setImageEvening(GVar.server() + "api/uploads/"
									+ objCam.getString("camera_screenshot_night"));

							GVar.arrCam.add(cam);
						}
					}
					// Rebuilt every run so this fragment's list mirrors the shared cache even when
					// no fetch happened.
					camList.clear();
					for (int i = 0; i < GVar.arrCam.size(); i++) {
						camList.add(GVar.arrCam.get(i));
					}

					if (GVar.arrCam.size() == 0)
						return false;
					else
						return true;
				}
			} catch (Exception e) {
				// On any exception the task waits one second and then reports failure.
				e.printStackTrace();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A fragment that a turn of the screen left behind has no activity; the new one loads its
			// own list.
			if (getActivity() == null)
				return;
			if (progressDialog != null)
				progressDialog.cancel();
			// True only when the shared list holds at least one camera.
			if (result) {
				hListCam.setAdapter(new CamAdapter(getActivity(), camList));
				// Once per fragment: coming back to Home keeps the same turns going
				if (sesAds == null && GVar.ads.size() > 0)
					adsRotate(getActivity());

				int idAnnounce = getActivity().getSharedPreferences(
						"ERAP_GO_MANILA", Context.MODE_PRIVATE).getInt("id",
						0);

				if (GVar.announcements != null) {
					if (idAnnounce < GVar.announcements.getId()) {
						GVar.saveToCacheInt("id",
								GVar.announcements.getId(), getActivity());

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								getActivity());

						// set title
						alertDialogBuilder
								.setTitle(GVar.announcements.getTitle());

						// set dialog message
						alertDialogBuilder
								.setMessage(GVar.announcements.getBody())
								.setCancelable(false)
								.setPositiveButton(
										"Got it!",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
					}
				}
			} else {
				GVar.toastMsg(getActivity(),
						"Can't get camera list. Check internet connection.");
				// On failure, the starDibsAds view replaces the rotating banner.
				view.findViewById(R.id.starDibsAds).setVisibility(View.VISIBLE);
				view.findViewById(R.id.homeAdd2).setVisibility(View.GONE);
			}
		}
	}

	private void adsRotate(final Activity act) {

		// A pool of five threads, though only the one task below is scheduled on it.
		sesAds = Executors.newScheduledThreadPool(5);
		// The delay between ads is read once, from the ad at adsHolder when scheduling starts;
		// every later ad then stays for the same number of seconds. A duration of zero or less
		// makes scheduleAtFixedRate throw IllegalArgumentException.
		sesAds.scheduleAtFixedRate(new Runnable() {
			public void run() {
				// Runs on the UI thread so adsHolder and the banner view are only touched there.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Advances before loading and wraps to zero. With three ads the first tick
						// shows index 1, then 2, then 0; with one ad it stays on 0.
						adsHolder += 1;
						if (adsHolder >= GVar.ads.size()) {
							adsHolder = 0;
						}

						String url = GVar.server() + "uploads/ads/android/"
								+ GVar.imageDrawable
								+ "/"
								+ GVar.ads.get(adsHolder).getImage();

						Picasso.with(getActivity()).load(url)
								.into((ImageView) view.findViewById(R.id.homeAdd2));
						Log.e("url", "res" + url);
					}
				});
			}
		}, 0, GVar.ads.get(adsHolder).getDuration(), TimeUnit.SECONDS);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Fragment objFg = null;

		// Buttons either swap content through main.switchContent or start a separate activity.
		switch (v.getId()) {
		case R.id.homeShare: {
			// No menu is shown without a connection; only a toast appears.
			if (GVar.isConnected(getActivity())) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					// Honeycomb and later use a popup menu matched by item title. Older versions
					// use a list dialog matched by position, 0 for Facebook and 1 for Twitter.
					PopupMenu popup = new PopupMenu(getActivity(), v);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.popup_menu, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							Log.i("onMenuClick", "Items:" + item.getTitle());
							// Titles are compared ignoring case, so the menu titles must read
							// "Facebook" or "Twitter" for anything to happen.
							if (item.getTitle().toString()
									.equalsIgnoreCase("Facebook")) {

								Session session = Session
										.getActiveSession();
								// With an open session the Sharing screen starts at once;
								// otherwise a read login asking for the email permission is
								// started, and sharing does not start on its own afterwards.
								if (session.isOpened()) {

									Intent intent = new Intent(
											getActivity(), Sharing.class);
									intent.putExtra("share", Sharing.SHARING_FB);
									intent.putExtra("just", Sharing.JUST_SHARE);
									startActivity(intent);
								} else {
									session.openForRead(new Session.OpenRequest(
											Home.this).setPermissions(
											Arrays.asList("email"))
											.setCallback(callback));
								}

							} else if (item.getTitle().toString()
									.equalsIgnoreCase("Twitter")) {

								// Without a successful Twitter login, JUST_SHARE is stored in
								// TwitterUtils.shareHolder and the login flow in
								// PrepareRequestTokenActivity is started.
								if (TwitterUtils.isSuccessLog) {
									Intent intent = new Intent(
											getActivity(), Sharing.class);
									intent.putExtra("share", Sharing.SHARING_TWITTER);
									intent.putExtra("just", Sharing.JUST_SHARE);
									startActivity(intent);

								} else {
									TwitterUtils.shareHolder = Sharing.JUST_SHARE;
									GVar.toastMsg(getActivity(),
											"Log-in your twitter account..");
									Intent i = new Intent(getActivity(),
											PrepareRequestTokenActivity.class);
									startActivity(i);

								}
							}
							return true;
						}
					});
					popup.show(); // showing popup menu
				} else {
					// pre 3.0
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());

					builder.setTitle("Share");

					// Item order in R.array.shares must match the case numbers below.
					builder.setItems(R.array.shares,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0: {

										Session session = Session
												.getActiveSession();
										if (session.isOpened()) {
											Intent intent = new Intent(
													getActivity(),
													Sharing.class);
											intent.putExtra("share", Sharing.SHARING_FB);
											intent.putExtra("just", Sharing.JUST_SHARE);
											startActivity(intent);
										} else {
											session.openForRead(new Session.OpenRequest(
													Home.this)
													.setPermissions(
															Arrays.asList("email"))
													.setCallback(callback));
										}
									}
										break;
									case 1: {
										if (TwitterUtils.isSuccessLog) {
											Intent intent = new Intent(
													getActivity(),
													Sharing.class);
											intent.putExtra("share", Sharing.SHARING_TWITTER);
											intent.putExtra("just", Sharing.JUST_SHARE);
											startActivity(intent);
										} else {
											TwitterUtils.shareHolder = Sharing.JUST_SHARE;
											GVar.toastMsg(getActivity(),
													"Log-in your twitter account..");
											Intent i = new Intent(
													getActivity(),
													PrepareRequestTokenActivity.class);
											startActivity(i);
										}
									}
										break;
									}
								}
							});
					builder.setInverseBackgroundForced(true);
					builder.create();
					builder.show();
				}
			} else {
				GVar.toastMsg(
						getActivity(),
						"Can't connect to social network sites. Check internet connection.");
			}
		}
			break;
		case R.id.homeSearch:
			// Empty query, so the Search screen opens listing all cached cameras.
			objFg = Search.searchInstance("");
			main.switchContent(objFg);
			break;
		case R.id.showHowTo:
			// False opens the how-to overlay.
			backHome(false);
			break;
		case R.id.homeButInfo:
			objFg = new About();
			main.switchContent(objFg);
			break;
		case R.id.homeButMap:
			// Maps starts on HONEYCOMB_MR1 and later, Maps2 on anything older.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				startActivity(new Intent(getActivity(), Maps.class));
			} else {
				startActivity(new Intent(getActivity(), Maps2.class));
			}
			break;
		case R.id.homeButDirectory:
			objFg = new Directory();
			main.switchContent(objFg);
			break;
		case R.id.homeAdd2: {
			// Opens the link of the ad currently in the banner, using the index that adsRotate
			// last set.
			String url = GVar.ads.get(adsHolder).getUrl();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void checkMorning() {
		try {
			DateFormat df = new SimpleDateFormat("hh");
			String hour = df.format(Calendar.getInstance().getTime());
			Log.e("date", "hour=" + hour);

			DateFormat df1 = new SimpleDateFormat("a");
			String amPm = df1.format(Calendar.getInstance().getTime());
			Log.e("date", "PM/AM=" + amPm);

			// "hh" shows 12 for noon and midnight, so count it as 0
			int hourOfHalfDay = Integer.parseInt(hour) % 12;
			// Examples: 7 AM gives 7 and morning; midnight gives 0 and not morning; noon gives 0
			// with PM and morning; 6 PM gives 6 and not morning.
			if (amPm.equalsIgnoreCase("AM")) {
				if (hourOfHalfDay >= 6)
					GVar.isMorning = true;
				else
					GVar.isMorning = false;
			} else {
				if (hourOfHalfDay >= 6)
					GVar.isMorning = false;
				else
					GVar.isMorning = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// Reports the current session state when the screen comes back, since it may have changed
		// while paused.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		this.uiHelper.onResume();
	}

	/**
	 * Touches only the static views from the last setUpViews. True hides the overlay and detaches
	 * the pages; false shows it and attaches the adapter.
	 */
	public static void backHome(boolean isClose) {

		if (isClose) {
			isHowToOpen = false;
			aq.find(R.id.howto).visibility(View.GONE);
			pager.removeAllViews();
			pager.setAdapter(null);
		} else {
			isHowToOpen = true;
			aq.find(R.id.howto).visibility(View.VISIBLE);

			pager.setAdapter(pagerAdapter);
			pageIndicator.setViewPager(pager);
			pageIndicator.setSnap(true);

			// Moves to the last page and then back to the first, so the overlay always opens on
			// page one.
			pageIndicator.setCurrentItem(3);
			pageIndicator.setCurrentItem(0);
		}

	}

	/**
	 * Four fixed how-to pages; any position outside 0 to 3 falls back to the first page.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int pos) {

			switch (pos) {
			case 0:
				return new HowTo1();
			case 1:
				return new HowTo2();
			case 2:
				return new HowTo3();
			case 3:
				return new HowTo4();
			default:
				return new HowTo1();
			}
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	@Override
	public void onDestroy() {
		// Stops future ad ticks before the fragment goes away; a tick already queued on the UI
		// thread may still run.
		if (sesAds != null)
			sesAds.shutdown();
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
