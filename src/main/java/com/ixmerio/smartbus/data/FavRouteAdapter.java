/*
 * Presents the favourite-route list held by MyApplication, reading it fresh on each call, and a
 * null data object gives zero rows. Each row shows a start and end station pair. setEditMode swaps
 * the arrow for a delete icon and redraws. Delete removes that position, saves and refreshes.
 */
package com.ixmerio.smartbus.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;

public class FavRouteAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean isEdit;
	
	public FavRouteAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		FavRouteData data = MyApplication.getFavRouteData();
		return data == null ? 0 : data.list.size();
	}

	@Override
	public FavRouteInfo getItem(int position) {
		FavRouteData data = MyApplication.getFavRouteData();
		return data == null ? null : data.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setEditMode(boolean f) {
		isEdit = f;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_fav_route, null);
		}
		
		TextView tv_name = (TextView) convertView.findViewById(R.id.stationName);
		
		FavRouteInfo info = getItem(index);
		// For example, start "A" and end "B" display as "A -- B".
		tv_name.setText(info.startStationName + " -- " + info.endStationName);
		
		ImageView arrow = (ImageView) convertView.findViewById(R.id.imageView1);
		ImageView del = (ImageView) convertView.findViewById(R.id.imageView2);
		// Rebound on every getView so the captured index matches the position the recycled row now
		// shows.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavRouteData data = MyApplication.getFavRouteData();
				if (data != null) {
					data.list.remove(index);
					MyApplication.saveFavRouteData();
					notifyDataSetChanged();
				}
			}
		});

		if (isEdit) {
			arrow.setVisibility(View.GONE);
			del.setVisibility(View.VISIBLE);
		}
		else {
			arrow.setVisibility(View.VISIBLE);
			del.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
