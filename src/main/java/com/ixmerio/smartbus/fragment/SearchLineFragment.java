/*
 * Clicking the line field starts SearchLineActivity for a result, and onActivityResult writes the
 * returned "lineName" into that same field.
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
import com.ixmerio.smartbus.activity.SearchLineActivity;

/**
 * Line tab: a field that opens SearchLineActivity and shows the line name it returns.
 */
public class SearchLineFragment extends Fragment {

	/**
	 * Set in onViewCreated and read again in onActivityResult.
	 */
	TextView tv_line;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_line, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tv_line = (TextView) view.findViewById(R.id.lineName);
		tv_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 is the only one this fragment uses, so onActivityResult does not
				// check it.
				startActivityForResult(new Intent(getActivity(), SearchLineActivity.class), 0);
			}
		});
	}

	/**
	 * SearchLineActivity always answers RESULT_OK, with "" when closed without a pick; that keeps
	 * the field as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null
				&& !TextUtils.isEmpty(data.getStringExtra("lineName"))) {
			// The name lives only in the view, so a freshly created view shows the layout's
			// default text again.
			tv_line.setText(data.getStringExtra("lineName"));
		}
	}
}
