/*
 * First page of the how-to pager; it only inflates a static layout.
 */
package hs.app.gomanila.howto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hs.app.gomanila.R;

/**
 * Page 1 of the how-to pager.
 */
public class HowTo1 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false keeps the inflater from attaching the view, because the pager adds the returned
		// view itself.
		return inflater.inflate(R.layout.howto1, container, false);
	}
}
