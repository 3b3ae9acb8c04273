/*
 * Only opens the station search as type 0; no result is requested, and the fragment keeps no state
 * of its own.
 */
package com.ixmerio.smartbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.SearchStationActivity;

/**
 * Station tab: a field that opens SearchStationActivity to look a station up (type 0).
 */
public class SearchStationFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_station, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.stationName).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SearchStationActivity.class);
				i.putExtra("type", 0);
				// startActivity rather than startActivityForResult, since nothing on this tab
				// shows a chosen station.
				startActivity(i);
			}
		});
	}
}
