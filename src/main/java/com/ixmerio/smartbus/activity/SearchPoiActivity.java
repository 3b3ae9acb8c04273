/*
 * Lists places near the stored device location for a category or a keyword. onCreate reads the
 * type, key and subCatoryId extras, builds the request once and sends it, and the footer's refresh
 * button resends that same request. networkSuccess keeps the whole response, turns each row of
 * seven strings into a PoiInfo and fills the list. Tapping a row opens PoiOnMapActivity for that
 * place, while the right navigation button hands the whole kept response, as JSON, to
 * PoiListOnMapActivity. Failures and empty results are reported in the footer.
 */
package com.ixmerio.smartbus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.view.OFEditText;
import com.ixmerio.oxygen.view.OFFootView;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseMerchant;

import java.util.ArrayList;

public class SearchPoiActivity extends OFActivity {
	/**
	 * Filled by position from one response row: id, title, address, other, latitude, longitude,
	 * distance.
	 */
	public class PoiInfo {
		String titleId;
		String title;
		String address;
		String other;
		double lat;
		double lng;
		String distance;
	}

	private class NearListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public NearListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return nearPoiData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			// Gives null at the footer's position, so the click handler's null check skips it.
			return position >= nearPoiData.size() ? null : nearPoiData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_poi, null);
			}

			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.distance);

			PoiInfo info = getItem(position);

			tv_name.setText(info.title);
			// Address and distance are joined by two spaces, e.g. "X" and "300m" give "X  300m".
			tv_distance.setText(info.address + "  " + info.distance);

			return convertView;
		}

	}

	ListView listNear;
	NearListAdapter nearAdapter;
	ArrayList<PoiInfo> nearPoiData = new ArrayList<PoiInfo>();
	OFFootView nearFootView;

	String poiName = "";
	String key = "";
	String catoryId = "";
	OFEditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_poilist);

		// The "type" extra becomes the navigation bar title.
		poiName = getIntent().getStringExtra("type");
		key = getIntent().getStringExtra("key");
		catoryId = getIntent().getStringExtra("subCatoryId");

		Log.e("===", MyApplication.lat + " " + MyApplication.lng);

		OFNavigationBar nav = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		nav.setTitle(poiName);
		nav.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nav.setRightBtnText(" 地图 ");
		nav.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing to show until the search has returned
				if (responseMerchantObj == null
						|| responseMerchantObj.result.list.data.size() == 0)
					return;

				Intent i = new Intent(SearchPoiActivity.this,
						PoiListOnMapActivity.class);
				i.putExtra("name", "地图搜索");
				// The map screen receives the full response rather than the PoiInfo list, so it
				// reads the raw rows itself.
				String list = JsonUtil.getJsonFromObject(responseMerchantObj);
				i.putExtra("list", list);
				i.putExtra("type", "poi");
				startActivity(i);
			}
		});

		listNear = (ListView) findViewById(R.id.listNear);
		nearFootView = new OFFootView(this);
		listNear.addFooterView(nearFootView, null, true);
		nearAdapter = new NearListAdapter(this);
		listNear.setAdapter(nearAdapter);
		listNear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PoiInfo info = nearAdapter.getItem(position);
				if (info != null) {
					Intent i = new Intent(SearchPoiActivity.this,
							PoiOnMapActivity.class);
					i.putExtra("titleId", info.titleId);
					i.putExtra("title", info.title);
					i.putExtra("lat", info.lat);
					i.putExtra("lng", info.lng);
					i.putExtra("other", info.other);
					i.putExtra("address", info.address);
					startActivity(i);

				}
			}
		});

		String param;
		// An empty or missing key searches by category id with an empty keyword. Otherwise
		// category "0" is sent with the keyword. Coordinates become strings by concatenation, e.g.
		// lat 31.2 becomes "31.2".
		if (TextUtils.isEmpty(key))
			param = PackageData.getMerchant(catoryId, "", MyApplication.lat + "", MyApplication.lng + "");
		else
			param = PackageData.getMerchant("0", key, MyApplication.lat + "", MyApplication.lng + "");

		startNetwork(param, ResponseMerchant.class, "ResponseMerchant");
		// Retry shows progress and resends the same param built above.
		nearFootView.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nearFootView.showGetingProgress();
				startNetwork(param, ResponseMerchant.class, "ResponseMerchant");
			}
		});
	}

	/**
	 * Kept after every reply, failed ones included, which is why the map button checks it before
	 * use.
	 */
	ResponseMerchant responseMerchantObj;

	@Override
	public void networkSuccess(NetworkMessage message) {
		responseMerchantObj = (ResponseMerchant) message.obj;

		// A null reply gives an empty message; an error reply shows that error's message beside
		// the refresh button.
		if (responseMerchantObj == null || responseMerchantObj.error != null) {
			nearFootView
					.showRefreshButton(responseMerchantObj == null ? ""
							: responseMerchantObj.error.message);
			return;
		}

		ArrayList<ArrayList<String>> data = responseMerchantObj.result.list.data;

		// No rows: the footer shows its not-found text, and the map button stays inert because the
		// data is empty.
		if (data.size() == 0) {
			nearFootView.showGetFinishText("未找到符合条件的数据");
			return;
		}

		// Each row needs at least seven entries, and entries 4 and 5 must parse as doubles, or
		// this loop throws.
		for (int i = 0; i < data.size(); i++) {
			ArrayList<String> item = data.get(i);

			PoiInfo info = new PoiInfo();
			info.titleId = item.get(0);
			info.title = item.get(1);
			info.address = item.get(2);
			info.other = item.get(3);
			info.lat = Double.parseDouble(item.get(4));
			info.lng = Double.parseDouble(item.get(5));
			info.distance = item.get(6);

			nearPoiData.add(info);
		}

		nearAdapter.notifyDataSetChanged();
		// One request loads the whole list, so the footer then shows its finished text and nothing
		// more is requested.
		nearFootView.showGetFinishText("已查询到所有数据");
	}

	@Override
	public void networkError(NetworkMessage message) {
		nearFootView.showRefreshButton(message.error);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
