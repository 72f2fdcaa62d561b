/*
 * Shows a map of directory entries read from the local database, with one marker per entry that
 * has coordinates, and dials one of an entry's numbers when the button in its info window is
 * tapped. onCreate builds the screen through setUpViews, which gets the map, wires a single
 * reusable info window to the MapWrapperLayout, loads markers via getAllDirectories and, when
 * online, adds a banner ad at the bottom. The directories list filled while loading is what the
 * button handler searches later, matching entries by marker title.
 */
package hs.app.gomanila;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import hs.app.gomanila.db.DBManager;
import hs.app.gomanila.getset.DirectoriesDetail;
import hs.app.gomanila.map.MapWrapperLayout;
import hs.app.gomanila.map.OnInfoWindowElemTouchListener;
import hs.app.gomanila.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain framework Activity, so the map comes from a MapFragment found through getFragmentManager
 * inside the frag_map layout.
 */
public class Maps extends Activity{
	/**
	 * Assigned once in setUpViews; every later step there calls methods on it directly.
	 */
	private GoogleMap map;

	/**
	 * Holds only the entries that got a marker, in cursor order; the info-window button searches
	 * it by name, so it has to be filled before any marker can be tapped.
	 */
	private List<DirectoriesDetail> directories = new ArrayList<DirectoriesDetail>();
    /**
     * The point the camera is placed on before the zoom animation runs.
     */
    static final LatLng MANILA = new LatLng(14.597573,120.986398);
    
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final int AD_ID = 38965274;
	/**
	 * Stays null when there was no connection at setup time, which is why onDestroy checks it.
	 */
	private AdView adView;	
	
	/**
	 * One inflated view is shared by every marker's window, and its title is rewritten each time a
	 * window opens.
	 */
	private ViewGroup infoWindow;
    private TextView infoTitle;
    private Button infoButton;
    /**
     * Holds the marker whose window opened last, set in getInfoContents, so the click handler
     * knows which entry to dial.
     */
    private OnInfoWindowElemTouchListener infoButtonListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.frag_map);
	    
	    // Map setup looks up views from frag_map, so it can only run after setContentView.
	    setUpViews();
	    
	    findViewById(R.id.mapBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	}

    /**
     * The order matters here: the map is fetched before the wrapper is initialised and before
     * markers are added, and the shared window and its listener exist before the adapter hands
     * them out.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpViews() {
    	MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.mapRelativeLayout);

    	map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
    	
    	// MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge 
    	mapWrapperLayout.init(map, getPixelsFromDp(this, 39 + 20));

    	// We want to reuse the info window for all the markers, 
        // so let's create only one class member instance
        this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.maps_marker, null);
        // The title and button are looked up inside the inflated maps_marker view, not the
        // activity layout.
        this.infoTitle = (TextView)infoWindow.findViewById(R.id.title);
        this.infoButton = (Button)infoWindow.findViewById(R.id.button);

        // Setting custom OnTouchListener which deals with the pressed state
        // so it shows up 
        this.infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
                this.getResources().getDrawable(R.drawable.btn_normal),
                this.getResources().getDrawable(R.drawable.btn_pressed))
        {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
        		// Walks directories in order and acts on the first entry whose name equals the
        		// marker title, ignoring case, so two entries with the same name always dial the
        		// first one's numbers.
        		for(int i = 0;i < directories.size(); i++){
        			DirectoriesDetail dd = directories.get(i);
        			if(marker.getTitle().equalsIgnoreCase(dd.getName())){
        				// An entry without numbers has nothing to dial.
        				if(dd.getNumber().isEmpty()){break;}
        				// Picks one of the entry's numbers at random; with three stored numbers
        				// the bounds passed to GVar.randInt are 0 and 2.
        				int rand = GVar.randInt(0, dd.getNumber().size() - 1);
                        // A 0 is put in front of the stored digits, so a stored 21234567 becomes
                        // tel:021234567, and the toast shows the same number.
                        String uri = "tel:0" + dd.getNumber().get(rand);
						GVar.toastMsg(Maps.this, "Calling:0"+dd.getNumber().get(rand));
        				// ACTION_CALL places the call directly instead of only opening the dialer.
        				Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(uri));
                        startActivity(callIntent);
        				
        				break;
        			}
        		}
            }
        };
        this.infoButton.setOnTouchListener(infoButtonListener);
        
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() { 
            @Override 
            public View getInfoWindow(Marker marker) { 
               // Returning null keeps the map's default window frame, and the map then asks
               // getInfoContents for the inner view only.
               return null; 
            } 
            @Override 
            public View getInfoContents(Marker marker) { 
            	
            	// Setting up the infoWindow with current's marker info
                infoTitle.setText(marker.getTitle());
                infoButtonListener.setMarker(marker);
                // We must call this to set the current marker and infoWindow references 
                // to the MapWrapperLayout
                mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                // The same view object goes back for every marker, so only the window opened last
                // has correct contents.
                return infoWindow;
            } 
        }); 
        
        // This runs after the map is obtained, since each loaded row adds its marker to map
        // straight away.
        getAllDirectories();

        
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MANILA, 30));//somewhat center of Manila
        // The animation starts from the zoom just set on MANILA and takes 2000 ms to reach level
        // 15.
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);//zoom in
        
        map.setMyLocationEnabled(true);
        
        // The banner is built only when GVar.isConnected reports a connection; otherwise adView
        // stays null.
        if(GVar.isConnected(this)){
			RelativeLayout relative = (RelativeLayout)findViewById(R.id.mapLayout);
			
			// Create the adView.
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);
			adView.setId(AD_ID); // this is an arbitrary id
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Place it at the bottom (of the screen).
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			// Added in code to mapLayout with ALIGN_PARENT_BOTTOM, so it sits across the bottom
			// edge of that RelativeLayout.
			relative.addView(adView, params);

			// Initiate a generic request to load it with an ad.
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
					.build();
			adView.loadAd(adRequest);
		}
    }
    
    /**
     * Scales dp by the screen density and adds 0.5 before the int cast, which rounds a positive
     * result to the nearest pixel: 59 dp at density 1.5 gives 88.5 + 0.5 = 89.0, so 89, and at
     * density 2.0 it gives 118.5, which truncates to 118.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)((dp * scale) + 0.5f);
    }
    
    /**
     * Rebuilds directories from every row of the directory table and adds one marker per kept row;
     * the list is cleared first so a second call starts empty. Any exception is printed and
     * swallowed, and closeDatabase runs in finally on success and failure alike.
     */
    private void getAllDirectories() {
		directories.clear();
		DBManager db = new DBManager();
		String query = "SELECT * FROM directory";
		try {
			db.openDatabase(this);
			Cursor cursor = db.getMyDB().rawQuery(query, new String[] {});
			// On an empty result moveToFirst leaves nothing to read, so the count check logs that
			// case instead of entering the loop.
			cursor.moveToFirst();
			Log.i("cursor size", "" + cursor.getCount());
			if (cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
					double longi = cursor.getDouble(cursor.getColumnIndex("longitude"));
					
					// Rows with either coordinate exactly 0.0 get neither a marker nor a
					// directories entry, so their numbers can't be dialled from the map.
					if(lat != 0.0 && longi != 0.0){
						DirectoriesDetail dd = new DirectoriesDetail();
						dd.setAddress(cursor.getString(cursor
								.getColumnIndex("address")));
						dd.setName(cursor.
								getString(cursor.getColumnIndex("establishment")));
						dd.setLatitude(lat);
						dd.setLongitude(longi);
						
						LatLng latLong = new LatLng(longi, lat);//latitude and longitude columns are stored swapped
						
						int draw = R.drawable.marker_others;//default
						
						// Type codes that match no case keep the default marker_others icon.
						switch (cursor.getInt(cursor.getColumnIndex("type"))) {
						case Constant.POLICE:
							draw = R.drawable.marker_police;
							break;
						case Constant.PUB_HOSPITAL:
							draw = R.drawable.marker_pub_hospital;
							break;
						case Constant.PRI_HOSPITAL:
							draw = R.drawable.marker_pri_hospital;
							break;
						case Constant.FIRE:
							draw = R.drawable.marker_fire;
							break;
						case Constant.MERALCO:
							draw = R.drawable.marker_meralco;
							break;
						case Constant.MANILA_WATER:
							draw = R.drawable.marker_manilawater;
							break;
						case Constant.JUDGE:
							draw = R.drawable.marker_judge;
							break;
						case Constant.OTHERS:
							draw = R.drawable.marker_others;
							break;
						}
						
						// The title is the establishment name, the only link the button handler
						// has back to this entry.
						map.addMarker(new MarkerOptions()
								.position(latLong)
								.title(dd.getName())
								.icon(BitmapDescriptorFactory
										.fromResource(draw)));
						// The thirteen tel columns are read in order and only non-empty values are
						// kept: tel1 = 123, tel2 empty and tel3 = 456 give [123, 456], so list
						// positions don't match column numbers.
						ArrayList<String> numbers = new ArrayList<String>();
						
						String num = cursor.getString(cursor.getColumnIndex("tel1"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel2"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel3"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel4"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel5"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel6"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel7"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel8"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel9"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel10"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel11"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel12"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						num = cursor.getString(cursor.getColumnIndex("tel13"));
						if(!num.equalsIgnoreCase("")){numbers.add(num);}
						
						dd.setNumber(numbers);
						
						directories.add(dd);
					}
					
					// The cursor moves on for every row, skipped ones included, or the loop would
					// never reach isAfterLast.
					cursor.moveToNext();
				}
			}else{
				Log.e("DB", "NO item");
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.closeDatabase();
		}
	}
    
	@Override
    protected void onDestroy() {
    	// The ad view exists only if a banner was created, and it is destroyed here before the
    	// activity itself is torn down.
    	if (adView != null) {
    		adView.destroy();
    	}
    	super.onDestroy();
    }

}
