/*
 * Stand-in for Google Maps (not served as a jar; a map renderer is not rebuilt here): the support fragment
 * shows the stand-in map's plain view.
 */
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public final GoogleMap getMap() {
		// Never null here, while the library's is null until its view is ready.
		if (map == null)
			map = new GoogleMap(getActivity());
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().getView();
	}
}
