/*
 * Shows a list of label and value rows built from the app's package version name and a build
 * string resource. onCreateView inflates the dialog layout and fills an ArrayList of rows. It then
 * binds that list to a ListView through the inner adapter, which inflates or recycles one row view
 * per entry.
 */
package com.calterex.uenergy.ota.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calterex.uenergy.ota.R;

import java.util.ArrayList;

public class AppInfoFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflater is cloned onto the activity so the layout inflates with the activity as its
		// context.
		View dialogShell = inflater.cloneInContext(getActivity()).inflate(R.layout.app_info_dialog, container, false);
		
		final ListView infolistView = (ListView) dialogShell.findViewById(R.id.app_info_listview);
		ArrayList<AppInfoItem> versioninfoList = new ArrayList<AppInfoItem>();
		// Both rows are added inside the try. If the package lookup fails, neither is added and
		// the list shows nothing.
		try {
			PackageInfo pInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
			versioninfoList.add(new AppInfoItem("Version", pInfo.versionName));
			versioninfoList.add(new AppInfoItem("Build", this.getString(R.string.app_build_version)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		InfolistAdapter adapter = new InfolistAdapter(getActivity(), versioninfoList);
		infolistView.setAdapter(adapter);
		
		return dialogShell;
	}
	
	/**
	 * One displayed row: version holds the row's label text and buildId holds its value text.
	 */
	private class AppInfoItem
	{
		public AppInfoItem(String version, String buildId)
		{
			this.version = version;
			this.buildId = buildId;
		}
		
		public String version;
		public String buildId;
	}

	private class InfolistAdapter extends BaseAdapter
	{	
		private LayoutInflater mInflater;
		private ArrayList<AppInfoItem> mInfolList = null;
		
		public InfolistAdapter(Context context, ArrayList<AppInfoItem> versionList)
		{
			mInfolList = versionList;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mInfolList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row view is inflated only when there is none to recycle. Its two TextViews are
			// cached in a tag so later reuse skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_info_item,parent,false);
				viewHolder = new ViewHolder();
				viewHolder.item = (TextView) convertView.findViewById(R.id.app_info_item);
				viewHolder.value = (TextView) convertView.findViewById(R.id.app_info_item_value);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.item.setText(mInfolList.get(position).version);
			viewHolder.value.setText(mInfolList.get(position).buildId);

			return convertView;
		}
		
		private class ViewHolder {
			TextView item;
			TextView value;
		}
	}
}
