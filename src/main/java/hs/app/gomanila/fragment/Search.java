/*
 * Shows cameras from GVar.arrCam whose names match a text query, and lets a tap open one in
 * PreviewVid. The results and the query live in static fields, so searchInstance filters them
 * before a new fragment exists, and setUpViews then binds that list and the query text. Because
 * the watcher is added after setText, only later typing filters again. When online, a banner ad is
 * added at the bottom and the list is placed above it; the ad view follows the fragment's resume,
 * pause and destroy.
 */
package hs.app.gomanila.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hs.app.gomanila.GVar;
import hs.app.gomanila.PreviewVid;
import hs.app.gomanila.R;
import hs.app.gomanila.adapter.SearchAdapter;
import hs.app.gomanila.getset.CameraDetails;

import java.util.ArrayList;

public class Search extends Fragment implements View.OnClickListener {

	private View view;

	/**
	 * Stays null when there was no connection at view creation, so the lifecycle methods check it
	 * first.
	 */
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Given to the ad view as its id so the list's ABOVE rule can point to it.
	 */
	private static final int AD_ID = 38965274;

	private static String strSearch;
	/**
	 * Shared result list; searchInstance and the text watcher clear and refill it, and the adapter
	 * shows it.
	 */
	private static ArrayList<CameraDetails> arrVd = new ArrayList<CameraDetails>();
	private SearchAdapter adapter;
	private ListView lvSearch;
	private EditText etSearch;

	private int curPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_search, container, false);
		setUpViews();
		return view;
	}

	private void setUpViews() {

		etSearch = (EditText) view.findViewById(R.id.searchetSearch);
		lvSearch = (ListView) view.findViewById(R.id.lvSearch);

		view.findViewById(R.id.searchBack).setOnClickListener(this);

		adapter = new SearchAdapter(getActivity(), arrVd);
		lvSearch.setAdapter(adapter);
		// Set before the watcher is added, so showing the stored query does not filter again.
		etSearch.setText(strSearch);

		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos,
					long arg3) {
				curPosition = pos;
				PreviewVid.newInstance(arrVd.get(curPosition));
				startActivity(
						new Intent(getActivity(), PreviewVid.class));
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matching is a case-insensitive substring test with the trimmed query, and the
				// length check uses it too. An empty query matches every camera.
				arrVd.clear();
				strSearch = etSearch.getText().toString();
				for (int j = 0; j < GVar.arrCam.size(); j++) {
					// A trimmed query longer than a name can never be inside it, so that name is
					// skipped before the contains test.
					if (strSearch.trim().length() <= GVar.arrCam.get(j).getName()
							.length()) {
						if (GVar.arrCam
								.get(j)
								.getName()
								.toLowerCase()
								.contains(
										strSearch.toLowerCase().trim())) {
							arrVd.add(GVar.arrCam.get(j));
						}
					}
				}

				// Needed because the list is changed in place instead of being given a new
				// adapter.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		if (GVar.isConnected(getActivity())) {
			RelativeLayout relative = (RelativeLayout) view
					.findViewById(R.id.relSearch);

			// Create an ad.
			adView = new AdView(getActivity());
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AD_UNIT_ID);
			adView.setId(AD_ID);

			// Add the AdView to the view hierarchy. The view will have no size
			// until the ad is loaded.
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The banner sits at the bottom, and the list's ABOVE rule keeps the list ending above
			// the banner rather than under it.
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relative.addView(adView, adParams);

			RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) lvSearch
					.getLayoutParams();
			listParams.addRule(RelativeLayout.ABOVE, AD_ID);
			lvSearch.setLayoutParams(listParams);

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		}
	}

	/**
	 * Filters with the same rule as the text watcher. For example, the query " bridge " matches a
	 * camera named "North Bridge Cam", since both sides are lowercased and the query is trimmed.
	 * It returns a fresh fragment that shows these results.
	 */
	public static Search searchInstance(String query) {
		arrVd.clear();
		strSearch = query;
		for (int j = 0; j < GVar.arrCam.size(); j++) {
			if (strSearch.trim().length() <= GVar.arrCam.get(j).getName().length()) {
				if (GVar.arrCam.get(j).getName().toLowerCase()
						.contains(strSearch.toLowerCase().trim())) {
					arrVd.add(GVar.arrCam.get(j));
				}
			}
		}

		return new Search();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBack:
			// Goes back the same way as the system back button.
			getActivity().onBackPressed();
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
