/*
 * Keeps the chosen start and end names in fields that outlive the view, and onViewCreated copies
 * them back into the two text fields. Each field asks SearchStationActivity for a name under its
 * own request code. The search button sends whatever both names hold to RouteListActivity.
 */
package com.ixmerio.smartbus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.RouteListActivity;
import com.ixmerio.smartbus.activity.SearchStationActivity;

/**
 * Transfer route tab: picks the start and end stations through SearchStationActivity (type 1 and
 * 2) and opens RouteListActivity for the pair.
 */
public class SearchRouteFragment extends Fragment {

	TextView tv_start, tv_end;
	/**
	 * Both start as "", never null, so the text fields and the extras always get a string.
	 */
	String startStationName = "";
	String endStationName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_route, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tv_start = (TextView) view.findViewById(R.id.startStation);
		tv_end = (TextView) view.findViewById(R.id.endStation);
		// Restores names picked before the view was recreated.
		tv_start.setText(startStationName);
		tv_end.setText(endStationName);
		// The request code is the type, so onActivityResult knows which field the name fills.
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickStation(1);
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickStation(2);
			}
		});
		view.findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), RouteListActivity.class);
				i.putExtra("startStationName", startStationName);
				// Either name may still be "" if its field was never picked.
				i.putExtra("endStationName", endStationName);
				startActivity(i);
			}
		});
	}

	/**
	 * Type 1 answers in "startStationName" and type 2 in "endStationName", as onActivityResult
	 * reads them.
	 */
	private void pickStation(int type) {
		Intent i = new Intent(getActivity(), SearchStationActivity.class);
		i.putExtra("type", type);
		startActivityForResult(i, type);
	}

	/**
	 * SearchStationActivity always answers RESULT_OK; a name left empty (closed without a pick)
	 * keeps the field as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null)
			return;
		// Any other request code is ignored.
		if (requestCode == 1) {
			String name = data.getStringExtra("startStationName");
			if (!TextUtils.isEmpty(name)) {
				// The field is updated as well as the text, so the search button sends the new
				// name.
				startStationName = name;
				tv_start.setText(name);
			}
		} else if (requestCode == 2) {
			String name = data.getStringExtra("endStationName");
			if (!TextUtils.isEmpty(name)) {
				endStationName = name;
				tv_end.setText(name);
			}
		}
	}
}
