/*
 * Feeds an expandable list of directory entries grouped under headers. Each header's directory
 * string is the key to its entries in the child map, so the map must hold a list for every header.
 * Group rows show the header's icon and name. Child rows show an entry's name, address and phone
 * numbers. Rows are reused through convertView, so every field is set again on each call.
 */
package hs.app.gomanila.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hs.app.gomanila.R;
import hs.app.gomanila.getset.DirectoriesDetail;
import hs.app.gomanila.getset.GroupDetails;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are the directory headers; each group's children are read from the map by its name.
 */
public class DirectoriesExpandAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * The header list and the child map are kept as passed, not copied, so changes the caller
	 * makes show after the list refreshes.
	 */
	private List<GroupDetails> listHeader;
	private HashMap<String, List<DirectoriesDetail>> listChild;

	public DirectoriesExpandAdapter(Context cont, List<GroupDetails> header,
			HashMap<String, List<DirectoriesDetail>> child) {
		mInflater = LayoutInflater.from(cont);
		this.listHeader = header;
		this.listChild = child;
	}

	@Override
	public int getGroupCount() {
		return listHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count goes from position to header, from header to directory name, and from name to
		// list. A header "Hospitals" whose list holds 3 entries gives 3.
		return listChild.get(listHeader.get(groupPosition).getDirectory()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listChild.get(listHeader.get(groupPosition).getDirectory()).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds returns false, so the list does not expect an
		// id to follow an item across changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The parent supplies the layout params, and false leaves the attaching to the list that
		// receives the returned row.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_group, parent, false);
		GroupDetails gd = listHeader.get(groupPosition);
		((ImageView) convertView.findViewById(R.id.groupIcon)).setImageResource(gd.getDrawable());
		((TextView) convertView.findViewById(R.id.groupName)).setText(gd.getDirectory());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.item_directory, parent, false);
		// getChild does the same header-name lookup that getChildrenCount does.
		DirectoriesDetail dd = (DirectoriesDetail) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.dirName)).setText(dd.getName());
		((TextView) convertView.findViewById(R.id.dirAddress)).setText(dd.getAddress());
		((TextView) convertView.findViewById(R.id.dirNumbers)).setText(TextUtils.join(", ", dd.getNumber()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click callbacks.
		return true;
	}
}
