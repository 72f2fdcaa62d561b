/*
 * Shows the about page from a bundled HTML asset in a WebView with JavaScript on, hiding a
 * progress bar once the page finishes. When GVar.isConnected reports a connection, it also adds a
 * banner AdView at the bottom of the layout and loads an ad. onDestroy releases that ad view, and
 * the back button hands off to the activity's back handling.
 */
package hs.app.gomanila.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hs.app.gomanila.GVar;
import hs.app.gomanila.R;

public class About extends Fragment implements View.OnClickListener{

	private View view;
	private AdView adView;
	private RelativeLayout relative;
    /**
     * Id given to the ad view created in code.
     */
    private static final int AD_ID = 38965274;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private ProgressBar prog;
	private WebView web;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.frag_about, container, false);
		setUpViews();
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setUpViews(){
		
		relative = (RelativeLayout)view.findViewById(R.id.relAbout);
		prog = (ProgressBar)view.findViewById(R.id.progAbout);

		web = (WebView)view.findViewById(R.id.webAbout);
		web.getSettings().setJavaScriptEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		web.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs once the page finishes, so the bar stays visible until then.
				prog.setVisibility(View.GONE);
			}
		});
		web.loadUrl("file:///android_asset/about/manila.html");
		
		//CLICK LISTENERS
		view.findViewById(R.id.aboutBack).setOnClickListener(this);
		
		// Without a connection no AdView is made, which is why onDestroy checks adView for null.
		if(GVar.isConnected(getActivity()))
		{
			adView = new AdView(getActivity());
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);
			adView.setId(AD_ID);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relative.addView(adView, adParams);
			// The emulator is registered as a test device, so ad requests from it get test ads.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			adView.loadAd(adRequest);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.aboutBack:
				getActivity().onBackPressed();
				break;
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			// The ad view is destroyed before the fragment is torn down.
			adView.destroy();
		}
		super.onDestroy();
	}
}
