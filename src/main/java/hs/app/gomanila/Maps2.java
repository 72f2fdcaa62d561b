/*
 * Loads directory entries from the local database onto a map, one marker per entry with
 * coordinates, and places a call to one of an entry's numbers when the button in its info window
 * is tapped. onCreate runs setUpViews, which fetches the map from a support fragment, wires a
 * single shared info window to the MapWrapperLayout, adds markers via getAllDirectories and, when
 * a connection exists, shows a bottom banner ad. The button handler later finds the entry to dial
 * by matching the tapped marker's title against the directories list built during loading.
 */
package hs.app.gomanila;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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
import com.google.android.gms.maps.SupportMapFragment;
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
 * A FragmentActivity, so the map comes from a SupportMapFragment through getSupportFragmentManager
 * inside the frag_map2 layout.
 */
public class Maps2 extends FragmentActivity{

	/**
	 * Set once in setUpViews and used directly by every step that follows.
	 */
	private GoogleMap map;
	/**
	 * Only entries that got a marker land here, in cursor order; the button handler searches this
	 * list by name.
	 */
	private List<DirectoriesDetail> directories = new ArrayList<DirectoriesDetail>();
    /**
     * The camera's first position, before it animates in.
     */
    static final LatLng MANILA = new LatLng(14.597573,120.986398);
    
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final int AD_ID = 38965274;
	/**
	 * Remains null when setup found no connection, hence the check in onDestroy.
	 */
	private AdView adView;	
	
	/**
	 * A single inflated window view reused for all markers; getInfoContents refills it each time a
	 * window opens.
	 */
	private ViewGroup infoWindow;
    private TextView infoTitle;
    private Button infoButton;
    /**
     * Carries the marker of the last opened window, set in getInfoContents, so the click handler
     * can find the matching entry.
     */
    private OnInfoWindowElemTouchListener infoButtonListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to be requested before setContentView, since window features can't change once
		// content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.frag_map2);
	    
	    // Depends on views from frag_map2, so it only runs after setContentView.
	    setUpViews();
	    
	    findViewById(R.id.mapBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    
	}

    /**
     * The steps run in dependency order: map first, then the wrapper, then the shared window and
     * listener, then the adapter that hands them out, then markers.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpViews() {
    	MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.mapRelativeLayout);

    	SupportMapFragment mapFragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Every later call in this method works on the map returned here.
        map = mapFragment.getMap();
    	
    	// MapWrapperLayout initialization
        // 39 - default marker height
        // 20 - offset between the default InfoWindow bottom edge and it's content bottom edge 
    	mapWrapperLayout.init(map, getPixelsFromDp(this, 39 + 20));

    	// We want to reuse the info window for all the markers, 
        // so let's create only one class member instance
        this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.maps_marker, null);
        // Both views belong to the inflated maps_marker layout, so they are found through
        // infoWindow.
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
        		// The first entry whose name matches the marker title, ignoring case, wins; later
        		// entries sharing that name are never dialled.
        		for(int i = 0;i < directories.size(); i++){
        			DirectoriesDetail dd = directories.get(i);
        			if(marker.getTitle().equalsIgnoreCase(dd.getName())){
        				// An entry without numbers has nothing to dial.
        				if(dd.getNumber().isEmpty()){break;}
        				// A random index into the entry's numbers; for a single number both bounds
        				// are 0, so that number is always used.
        				int rand = GVar.randInt(0, dd.getNumber().size() - 1);
                        // The stored digits get a leading 0: a stored 21234567 is dialled as
                        // tel:021234567 and shown the same way in the toast.
                        String uri = "tel:0" + dd.getNumber().get(rand);
						GVar.toastMsg(Maps2.this, "Calling:0"+dd.getNumber().get(rand));
        				// ACTION_CALL dials immediately rather than opening the dialer for
        				// confirmation.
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
               // A null frame means the map draws its default window and fills it with the view
               // from getInfoContents.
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
                // The one shared view is returned each time, so only the most recently opened
                // window shows current contents.
                return infoWindow;
            } 
        }); 
        
        // Each loaded row adds a marker to map at once, so this has to follow obtaining the map.
        getAllDirectories();

        
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(MANILA, 30));//somewhat center of Manila
        // Animates from the zoom just set on MANILA to level 15 over 2000 ms.
        map.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);//zoom in
        
        map.setMyLocationEnabled(true);
        
        // The ad view is built only when GVar.isConnected reports a connection; otherwise adView
        // stays null.
        if(GVar.isConnected(this)){
			RelativeLayout relative = (RelativeLayout)findViewById(R.id.mapLayout);
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);
			adView.setId(AD_ID); // this is an arbitrary id
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Place it at the bottom (of the screen).
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			// Attached to mapLayout with ALIGN_PARENT_BOTTOM, placing the banner along that
			// layout's bottom edge.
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
     * Multiplies dp by the display density and adds 0.5 before truncating to int, rounding
     * positive values to the nearest pixel: 59 dp at density 3.0 is 177.0 + 0.5 = 177.5, which
     * becomes 177.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)((dp * scale) + 0.5f);
    }
    
    /**
     * Clears directories, then reads every row of the directory table, keeping rows with
     * coordinates and adding a marker for each. Exceptions are printed and not rethrown, and
     * closeDatabase runs in finally whether the query succeeded or not.
     */
    private void getAllDirectories() {
		directories.clear();
		DBManager db = new DBManager();
		String query = "SELECT * FROM directory";
		try {
			db.openDatabase(this);
			Cursor cursor = db.getMyDB().rawQuery(query, new String[] {});
			// With zero rows there is nothing to step through, so the count check logs that case
			// and skips the loop.
			cursor.moveToFirst();
			Log.i("cursor size", "" + cursor.getCount());
			if (cursor.getCount() > 0) {
				while (!cursor.isAfterLast()) {
					double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
					double longi = cursor.getDouble(cursor.getColumnIndex("longitude"));
					
					// A coordinate of exactly 0.0 in either column drops the row: it gets no
					// marker and no directories entry.
					if(lat != 0.0 && longi != 0.0){
						DirectoriesDetail dd = new DirectoriesDetail();
						dd.setAddress(cursor.getString(cursor
								.getColumnIndex("address")));
						dd.setName(cursor.
								getString(cursor.getColumnIndex("establishment")));
						dd.setLatitude(lat);
						dd.setLongitude(longi);
						
						LatLng latLong = new LatLng(longi, lat);//latitude and longitude columns are stored swapped
						
						int draw = R.drawable.marker_other;//default
						
						// An unmatched type code keeps the marker_other default set just above.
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
							draw = R.drawable.marker_other;
							break;
						}
						
						// The establishment name used as the title is what later ties a tapped
						// marker back to this entry.
						map.addMarker(new MarkerOptions()
								.position(latLong)
								.title(dd.getName())
								.icon(BitmapDescriptorFactory
										.fromResource(draw)));
						// Reads tel1 through tel13 in order and keeps only non-empty values, so
						// tel1 = 123, tel2 empty and tel3 = 456 give [123, 456].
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
					
					// Advances for skipped rows as well, so the loop always reaches isAfterLast.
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
    	// adView is non-null only when a banner was created, and it is destroyed before the
    	// activity finishes tearing down.
    	if (adView != null) {
    		adView.destroy();
    	}
    	super.onDestroy();
    }

}
