/*
 * Shows the bus lines that serve one station and looks up a street address for that station.
 * onCreate reads the "stationName" extra, wires the favourite, map and list controls, then starts
 * the station-detail request. networkSuccess fills resultStationData, which ResultListAdapter
 * reads directly, and stores the coordinates. It converts them to GCJ-02 and starts an
 * asynchronous reverse geocode. onRegeocodeSearched later writes the result into the address
 * label.
 */
package com.ixmerio.smartbus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.LocationConvert;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.FavStationInfo;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseStationDetail;

import java.util.ArrayList;

public class StationInfoActivity extends OFActivity implements GeocodeSearch.OnGeocodeSearchListener{

	TextView tv_address;
	Button btn_location;
	private GeocodeSearch geocoderSearch;
	/**
	 * Coordinates as received from the station-detail response, before conversion; both stay 0.0
	 * until a successful response, and the map button sends whatever they hold at click time.
	 */
	double lat, lng;
	
	ListView listResult;
	ResultListAdapter resultAdapter;
	
	/**
	 * Backing list for ResultListAdapter; it is only appended to, in networkSuccess, so the
	 * adapter must be notified after each change.
	 */
	ArrayList<LineInfo> resultStationData = new ArrayList<LineInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_stationinfo);

	    // Final so the anonymous listeners below can capture it; the same name is the title, the
	    // request key and the extra passed to the map and line screens.
	    final String stationName = getIntent().getStringExtra("stationName");
	    
	    OFNavigationBar nav = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
	    nav.setTitle(stationName);
	    nav.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StationInfoActivity.this.finish();
			}
	    });
	    nav.setRightBtnText(" 收藏 ");
	    nav.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavStationInfo info = new FavStationInfo();
				info.stationName = stationName;
			    // FavStationInfo.isEquals compares names only, so a station already saved under
			    // the same name is reported instead of added twice.
			    if (MyApplication.getFavStationData().contains(info)) {
			    	Toast.makeText(StationInfoActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
			    }
			    else {
			    	// Inserting at index 0 puts the newest favourite first, and saveFavStationData
			    	// persists the shared list straight away.
			    	MyApplication.getFavStationData().list.add(0, info);
			    	MyApplication.saveFavStationData();
			    	Toast.makeText(StationInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			    }
			}
	    });

	    tv_address = (TextView) findViewById(R.id.address);
	    tv_address.setText("地址:");
	    
	    btn_location = (Button) findViewById(R.id.button1);
	    btn_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(StationInfoActivity.this, StationOnMapActivity.class);
				i.putExtra("stationName", stationName);
				i.putExtra("lat", lat);
				i.putExtra("lng", lng);
				startActivity(i);
			}
		});
	    
	    listResult = (ListView) findViewById(R.id.listResult);
	    resultAdapter = new ResultListAdapter(this);
	    listResult.setAdapter(resultAdapter);
	    listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The row index maps directly to resultStationData because the adapter serves that
				// list in order.
				LineInfo info = resultAdapter.getItem(index);
				Intent i = new Intent(StationInfoActivity.this, LineInfoActivity.class);
				i.putExtra("lineName", info.lineName);
				i.putExtra("stationName", stationName);
				startActivity(i);
			}
		});
	    
	    geocoderSearch = new GeocodeSearch(this);
	    geocoderSearch.setOnGeocodeSearchListener(this);
	    
		// The result comes back later through networkSuccess or networkError; nothing on screen
		// but the title and the "地址:" label is filled until then.
		startNetwork(PackageData.stationDetail(stationName), ResponseStationDetail.class, "ResponseStationDetail");
	}

	@Override
	public void networkSuccess(NetworkMessage message) {
		ResponseStationDetail obj = (ResponseStationDetail) message.obj;
		// A null object or a set error field counts as failure: the list stays empty and no
		// address lookup starts.
		if (obj == null || obj.error != null) {
			Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<String> data = obj.result.list;
		lat = Double.valueOf(obj.result.lat);
		lng = Double.valueOf(obj.result.lng);
		for (int i=0; i<data.size(); i++) {
			LineInfo info = new LineInfo();
			info.lineName = data.get(i);
			resultStationData.add(info);
		}
		resultAdapter.notifyDataSetChanged();
		
		// The station's coordinates are converted from WGS-84 to GCJ-02 before the query, because
		// the query below is tagged with the GeocodeSearch.AMAP coordinate type.
		LocationConvert.GeoPoint p = new LocationConvert.GeoPoint(lat, lng);
		LocationConvert.GeoPoint gp = LocationConvert.wgs84ToGcj02(p);
		LatLonPoint latlng = new LatLonPoint(gp.latitude, gp.longitude);
		getAddress(latlng);
	}

	@Override
	public void networkError(NetworkMessage message) {
		Toast.makeText(this, message.error, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
	}
	
	public void getAddress(LatLonPoint point){
		// Asks for addresses within a 200-metre radius of the point; the answer arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(point, 200.0F, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
			}
		}
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a non-null formatted address updates the label; any other outcome
		// leaves it showing just "地址:".
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				tv_address.setText("地址:" + addressName);
			}
		}
	}
	
	public class LineInfo {
		String lineName;
	}
	
	/**
	 * Reads resultStationData of the enclosing activity on every call, so it holds no copy and
	 * needs notifyDataSetChanged after the list grows.
	 */
	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ResultListAdapter(Context c) {
			inflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			return resultStationData.size();
		}
		@Override
		public LineInfo getItem(int index) {
			return resultStationData.get(index);
		}
		@Override
		public long getItemId(int index) {
			return index;
		}
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view; every row gets the same line
			// icon and only the name differs.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_search, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			final LineInfo info = getItem(index);
			icon.setImageResource(R.drawable.ic_line);
			tv_name.setText(info.lineName);
			return convertView;
		}
	}
}
