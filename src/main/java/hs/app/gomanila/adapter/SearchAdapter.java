/*
 * Binds each CameraDetails to an item_search row for search results. The camera name goes into the
 * address text, and the morning or evening screenshot, chosen by GVar.isMorning, is loaded by
 * Picasso. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package hs.app.gomanila.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import hs.app.gomanila.GVar;
import hs.app.gomanila.R;
import hs.app.gomanila.getset.CameraDetails;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CameraDetails> arrData;
	
	private ViewHolder vHolder;
	private CameraDetails data;

	public SearchAdapter(Context cont, ArrayList<CameraDetails> arrRes) {

		this.mContext = cont;
		mInflater = LayoutInflater.from(this.mContext);
		this.arrData = arrRes;

	}

	public class ViewHolder {

		ImageView video;
		TextView address;

	}

	@Override
	public int getCount() {

		return arrData.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the CameraDetails.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		vHolder = new ViewHolder();
		data = arrData.get(position);

		if (convertView == null) {

			// Inflating with a null root drops the layout params set on the row's root in XML.
			convertView = mInflater.inflate(R.layout.item_search, null);

			vHolder.video = (ImageView) convertView.findViewById(R.id.search_vid_placeholder);
			vHolder.address = (TextView) convertView.findViewById(R.id.search_address);

			convertView.setTag(vHolder);

		} else {

			vHolder = (ViewHolder) convertView.getTag();

		}		
		
		//Load Address
		vHolder.address.setText(data.getName());
		
		//Load Preview Image
		String loaded = "";
		if(GVar.isMorning)
			loaded = data.getImageMorning();
		else
			loaded = data.getImageEvening();
		// The same placeholder is used while loading and after a failed load.
		Picasso.with(mContext)
		.load(loaded)
		.placeholder(R.drawable.cam_placeholder)
		.error(R.drawable.cam_placeholder)
		.into(vHolder.video);
		
		return convertView;
	}


}
