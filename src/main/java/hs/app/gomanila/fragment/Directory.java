/*
 * Shows a grouped contact directory as an expandable list with the group arrow on the right.
 * prepareListData builds eight fixed group headers, reads every row of the local "directory" table
 * into detail objects, sorts them by their integer type into per-group lists, and keys those lists
 * by each header's label. setUpViews needs the inflated layout because it looks up views in it; it
 * fills the data, places the indicator, attaches the adapter and, when GVar reports a connection,
 * adds a bottom banner ad with the list pinned above it. The lifecycle overrides forward resume,
 * pause and destroy to that ad only when it was created.
 */
package hs.app.gomanila.fragment;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hs.app.gomanila.DashboardCamera;
import hs.app.gomanila.GVar;
import hs.app.gomanila.R;
import hs.app.gomanila.adapter.DirectoriesExpandAdapter;
import hs.app.gomanila.db.DBManager;
import hs.app.gomanila.getset.DirectoriesDetail;
import hs.app.gomanila.getset.GroupDetails;
import hs.app.gomanila.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Directory extends Fragment implements View.OnClickListener{
	
	/**
	 * Root of the inflated layout; setUpViews finds every child view through it, so it must be
	 * assigned before setUpViews runs.
	 */
	private View view;
	private DashboardCamera main;
	private ExpandableListView listview;
	/**
	 * Header order is the group order on screen, and prepareListData relies on it when it pairs
	 * each header index with a child list.
	 */
	private List<GroupDetails> listHeader;
	/**
	 * Child lists keyed by header label text, so two headers with the same label would share one
	 * entry.
	 */
	private HashMap<String, List<DirectoriesDetail>> listDirectory;
	
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";
	/**
	 * View id given to the banner so the list's ABOVE rule can point at it; setId and addRule must
	 * use the same value.
	 */
	private static final int AD_ID = 38965274;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.frag_directories, container, false);
		setUpViews();
		
		return view;
	}
	
	@SuppressLint("NewApi")
	private void setUpViews()
	{
		// Must run before setAdapter, which receives listHeader and listDirectory; both fields are
		// null until this call.
		prepareListData();
		
		listview = (ExpandableListView)view.findViewById(R.id.lvDirectory);
		// Clears the built-in group indicator drawable.
		listview.setGroupIndicator(null);
		
		//dito sa part na to kung paano maipapakita sa kanan ang arrow
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Bounds are measured back from the right edge, with getPixelFromDips rounding to the
        // nearest pixel. Example: 1080 px wide at density 3.0 gives left 1080 - 150 = 930 and
        // right 1080 - 30 = 1050, a 120 px slot ending 30 px from the edge; at density 1.5, 50
        // dips is 75.5 and becomes 75.
        int left = width - getPixelFromDips(50);
        int right = width - getPixelFromDips(10);
        // setIndicatorBoundsRelative exists only from API 18 (JELLY_BEAN_MR2); older versions take
        // the absolute bounds instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listview.setIndicatorBounds(left, right);
         } else {
            listview.setIndicatorBoundsRelative(left, right);
         }

       
		listview.setAdapter(new DirectoriesExpandAdapter(getActivity(), listHeader, listDirectory));
		
		// Without a connection no ad is built, adView stays null, and the lifecycle methods below
		// skip it.
		if(GVar.isConnected(getActivity()))
		{
			 RelativeLayout relative = (RelativeLayout)view.findViewById(R.id.relDirectories);
			 
			 adView = new AdView(getActivity());
	         adView.setAdSize(AdSize.BANNER);
	         adView.setAdUnitId(AD_UNIT_ID);
	         adView.setId(AD_ID);
	
	         RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
	                 RelativeLayout.LayoutParams.MATCH_PARENT,
	                 RelativeLayout.LayoutParams.WRAP_CONTENT);
	         // The banner hugs the bottom of the RelativeLayout at full width.
	         adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	         relative.addView(adView, adParams);
	         
	         // Reuses the list's existing layout params and only adds the ABOVE rule, so the list
	         // ends where the banner starts instead of being covered by it.
	         RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)listview.getLayoutParams();
	         listParams.addRule(RelativeLayout.ABOVE, AD_ID);
	         listview.setLayoutParams(listParams);
	
	         // The request registers test devices, including the emulator, so those devices
	         // receive test ads.
	         AdRequest adRequest = new AdRequest.Builder().
	        		 addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
	        		 addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").
	        		 build();
	         adView.loadAd(adRequest);
		}
        
		
        // Registered after the ad setup but regardless of connection, so the back control works in
        // both cases.
        view.findViewById(R.id.directoryBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Only the back control is registered with this listener; any other id falls through and
		// does nothing.
		switch (v.getId()) 
		{
			case R.id.directoryBack:
				getActivity().onBackPressed();
			break;
		}
	}
	
	private void prepareListData()
	{
		 
		// Fresh collections on each call, so running it again replaces the data instead of
		// appending duplicates.
		listHeader = new ArrayList<GroupDetails>();
		listDirectory = new HashMap<String, List<DirectoriesDetail>>();
 
        // Adding header data
         GroupDetails gd = new GroupDetails();
 		// Position matters: index 0 police, 1 fire, 2 public hospitals, 3 private hospitals, 4 and
 		// 5 the two utilities, 6 judges, 7 others, matching the put calls at the end.
 		gd.setDirectory("Police Station");
 		gd.setDrawable(R.drawable.police_icon);
        listHeader.add(gd);
        
        gd = new GroupDetails();
		gd.setDirectory("Fire Stations/Volunteer");
		gd.setDrawable(R.drawable.fireman_icon);
       listHeader.add(gd);
       
       gd = new GroupDetails();
		gd.setDirectory("Public Hospitals");
		gd.setDrawable(R.drawable.hospital_icon);
       listHeader.add(gd);
       
       gd = new GroupDetails();
		gd.setDirectory("Private Hospitals");
		gd.setDrawable(R.drawable.hospital_icon);
       listHeader.add(gd);
       
       gd = new GroupDetails();
		gd.setDirectory("Meralco");
		gd.setDrawable(R.drawable.meralco_icon);
       listHeader.add(gd);
       
       gd = new GroupDetails();
		gd.setDirectory("Manila Water");
		gd.setDrawable(R.drawable.manila_water_icon);
       listHeader.add(gd);
       
       gd = new GroupDetails();
		gd.setDirectory("Manila Judges RTC/MTC");
		gd.setDrawable(R.drawable.judge_icon);
       listHeader.add(gd);
       
       gd = new GroupDetails();
		gd.setDirectory("Others");
		gd.setDrawable(R.drawable.other_icon);
       listHeader.add(gd);

       List<DirectoriesDetail> police = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> pubHosp = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> priHosp = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> fire = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> meralco = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> manilawater = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> judge = new ArrayList<DirectoriesDetail>();
       List<DirectoriesDetail> others = new ArrayList<DirectoriesDetail>();

       DirectoriesDetail dd;

       // The database is opened before the query and closed in the finally block even if reading
       // throws.
       DBManager db = new DBManager();
       String query = "SELECT * FROM directory";

       try {
           db.openDatabase(getActivity());
           Cursor cursor = db.getMyDB().rawQuery(query, new String[]{});

           // With zero rows getCount is 0, so the loop is skipped and only the "NO item" log is
           // written.
           cursor.moveToFirst();

           Log.i("cursor size", cursor.getCount() + "");
           if (cursor.getCount() > 0) {
               // Walks every row; moveToNext at the bottom of the body advances until the cursor
               // passes the last row.
               while (!cursor.isAfterLast()) {
                   
                   int type = cursor.getInt(cursor.getColumnIndex("type"));

                   dd = new DirectoriesDetail();
                   dd.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                   dd.setName(cursor.getString(cursor.getColumnIndex("establishment")));
                   dd.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                   dd.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));

                   // Collects tel1 through tel13 in column order, skipping empty strings. Example:
                   // tel1 "123", tel2 "", tel3 "456" and the rest empty give ["123", "456"].
                   ArrayList<String> numbers = new ArrayList<String>();
                   String num = cursor.getString(cursor.getColumnIndex("tel1"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }
                   
                   num = cursor.getString(cursor.getColumnIndex("tel2"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel3"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel4"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel5"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel6"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel7"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel8"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel9"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel10"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel11"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel12"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   num = cursor.getString(cursor.getColumnIndex("tel13"));
                   if(!num.equalsIgnoreCase(""))
                   {
                	   numbers.add(num);
                   }

                   // Numbers are attached before the row is filed, so every group sees the
                   // complete detail.
                   dd.setNumber(numbers);

                   if(type==Constant.FIRE)
                   {
                	   Log.e("yes", "4");
                   }

                   // Each "type" goes to its group. Rows with any other type are read but never shown.
                   switch (type) {
                       case Constant.POLICE:
                           police.add(dd);
                           break;
                       case Constant.PUB_HOSPITAL:
                           pubHosp.add(dd);
                           break;
                       case Constant.PRI_HOSPITAL:
                           priHosp.add(dd);
                           break;
                       case Constant.FIRE:
                           fire.add(dd);
                           break;
                       case Constant.MERALCO:
                           meralco.add(dd);
                           break;
                       case Constant.MANILA_WATER:
                           manilawater.add(dd);
                           break;
                       case Constant.OTHERS:
                           others.add(dd);
                           break;
                       case Constant.JUDGE:
                           judge.add(dd);
                           break;
                   }

                   // Advancing last keeps each row fully read before the cursor moves.
                   cursor.moveToNext();
               }
           } else {
               Log.e("DB", "NO item");
           }
           cursor.close();

       } catch (Exception ex) {
           // An exception stops reading; lists keep the rows added before it, so the screen shows
           // a partial directory rather than none.
           ex.printStackTrace();
       } finally {
           db.closeDatabase();
       }

       // Logs how many rows landed in each group after sorting.
       Log.e("police", "size="+police.size());
   	   Log.e("fire", "size="+fire.size());
   	   Log.e("pubHosp", "size="+pubHosp.size());
   	   Log.e("priHosp", "size="+priHosp.size());
   	   Log.e("meralco", "size="+meralco.size());
   	   Log.e("manilawater", "size="+manilawater.size());
   	   Log.e("others", "size="+others.size());
  
       // Header, Child data
       listDirectory.put(listHeader.get(0).getDirectory(), police);
       // Keys come from header labels by index, so reordering or relabeling headers requires
       // changing these pairings too, or a group will show the wrong list.
       listDirectory.put(listHeader.get(1).getDirectory(), fire);
       listDirectory.put(listHeader.get(2).getDirectory(), pubHosp);
       listDirectory.put(listHeader.get(3).getDirectory(), priHosp);
       listDirectory.put(listHeader.get(4).getDirectory(), meralco);
       listDirectory.put(listHeader.get(5).getDirectory(), manilawater);
       listDirectory.put(listHeader.get(6).getDirectory(), judge);
       listDirectory.put(listHeader.get(7).getDirectory(), others);

	}
	
	//para ipakita yung arrow sa right pa sa mga older models ng android
	public int getPixelFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}
	
	//admob
	@Override
	  public void onResume() {
	      // The ad resumes only after the fragment itself has resumed.
	      super.onResume();
	      if (adView != null) {
	          adView.resume();
	      }
	  }

	  @Override
	  public void onPause() {
	      // The ad pauses before the fragment finishes pausing, the reverse of onResume.
	      if (adView != null) {
	          adView.pause();
	      }
	      super.onPause();
	  }

	  @Override
	  public void onDestroy() {
	      // Destroying the ad releases it before the fragment is torn down; skipped when no ad was
	      // created.
	      if (adView != null) {
	          adView.destroy();
	      }
	      super.onDestroy();
	  }
	
}
