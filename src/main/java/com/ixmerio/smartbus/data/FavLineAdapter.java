/*
 * Presents the app-wide favourite-line list held by MyApplication in a ListView. It reads that
 * list fresh on every call rather than keeping a copy, and a null data object counts as zero rows.
 * setEditMode switches each row between an arrow and a delete icon, then redraws. Tapping delete
 * removes that position from the shared list, saves it and refreshes.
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

public class FavLineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean isEdit;
	
	public FavLineAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		FavLineData data = MyApplication.getFavLineData();
		return data == null ? 0 : data.list.size();
	}

	@Override
	public FavLineInfo getItem(int position) {
		FavLineData data = MyApplication.getFavLineData();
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
			convertView = inflater.inflate(R.layout.row_fav_line, null);
		}

		TextView tv_name = (TextView) convertView.findViewById(R.id.lineName);
		TextView tv_station = (TextView) convertView.findViewById(R.id.stationName);

		FavLineInfo info = getItem(index);
		// For example, lineName "12" and startStation_endStation "A-B" give "12  (A-B)".
		// A null name shows as "null".
		tv_name.setText(info.lineName + "  (" + info.startStation_endStation + ")");
		tv_station.setText(info.stationName);

		ImageView arrow = (ImageView) convertView.findViewById(R.id.imageView1);
		ImageView del = (ImageView) convertView.findViewById(R.id.imageView2);
		// A new listener is attached on every bind, so the captured index follows the row's
		// current position even when the view is recycled.
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavLineData data = MyApplication.getFavLineData();
				if (data != null) {
					// Removal is by position; after notifyDataSetChanged the rows below rebind and
					// take new indexes.
					data.list.remove(index);
					MyApplication.saveFavLineData();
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
