/*
 * Lists IC card recharge points in two lists that share one layout: points near the stored device
 * position, and results for a typed keyword. Typing text switches from the first list to the
 * second. Each list has an OFFootView footer that shows progress, a finish message or a retry
 * button. Both requests go through startNetwork with different tags, and networkSuccess and
 * networkError send each reply to its list by comparing the thread name with those tags. Parsed
 * rows become PoiInfo objects in nearPoiData or resultPoiData, which the inner adapters read
 * directly. The map button sends the last raw response for the list on screen, as JSON, to a map
 * activity.
 */
package com.ixmerio.smartbus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFFragment;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.JsonUtil;
import com.ixmerio.oxygen.view.OFEditText;
import com.ixmerio.oxygen.view.OFFootView;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.PoiListOnMapActivity;
import com.ixmerio.smartbus.activity.PoiOnMapActivity;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseIcRecharge;

import java.util.ArrayList;

public class ICFragment extends OFFragment {

	ListView listNear;
	OFFootView nearFootView;
	NearListAdapter nearAdapter;

	OFEditText editText;
	ListView listResult;
	OFFootView resultFootView;
	ResultListAdapter resultAdapter;

	LayoutInflater inflater;
	/**
	 * The last query sent, kept so the result footer's retry button can send it again.
	 */
	String searchKey = "";

	ArrayList<PoiInfo> nearPoiData = new ArrayList<PoiInfo>();
	ArrayList<PoiInfo> resultPoiData = new ArrayList<PoiInfo>();

	/**
	 * The last raw reply for each list, kept so the map button can pass it on whole.
	 */
	ResponseIcRecharge responseIcKey, responseIcNear;
	String poiName = "";

	int nowType = 0;// 0为附近IC卡充值点，1为搜索关键字

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_poilist, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 标题栏
		OFNavigationBar nav = (OFNavigationBar) view
				.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("IC卡充值点");
		nav.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).showMenu();
			}
		});
		nav.setRightBtnText(" 地图 ");
		nav.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String list = "";
				// Uses the reply that belongs to the list on screen. It returns without opening
				// anything if there is no reply yet, the reply has no result, or it has zero rows.
				if (nowType == 0) {
					if (responseIcNear == null || responseIcNear.result == null
							|| responseIcNear.result.list.data.size() == 0) {
						return;
					}
					list = JsonUtil.getJsonFromObject(responseIcNear);
				} else {
					if (responseIcKey == null || responseIcKey.result == null
							|| responseIcKey.result.list.data.size() == 0) {
						return;
					}
					list = JsonUtil.getJsonFromObject(responseIcKey);
				}
				Intent i = new Intent(getActivity(), PoiListOnMapActivity.class);
				// The title extra is the same fixed text whichever list the data came from; only
				// "list" differs.
				i.putExtra("name", "附近IC卡充值点");
				i.putExtra("list", list);
				i.putExtra("type", "ic");
				startActivity(i);
			}
		});

		// 输入框
		editText = (OFEditText) view.findViewById(R.id.oFEditText1);
		editText.setHint("输入关键字搜索");
		editText.setLableIcon(R.drawable.of_icon_search);
		editText.setListener(new OFEditText.OFTextWatcherListener() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Any non-empty text shows the result list and sends a new request on every
				// change. Clearing the text shows the near list again without a request, so the
				// near data loaded earlier stays.
				if (text.length() > 0) {
					nowType = 1;
					listNear.setVisibility(View.GONE);
					listResult.setVisibility(View.VISIBLE);
					doSearch(text);
				} else {
					nowType = 0;
					listNear.setVisibility(View.VISIBLE);
					listResult.setVisibility(View.GONE);
				}
			}
		});

		// 1.附近的POI列表
		listNear = (ListView) view.findViewById(R.id.listNear);
		nearFootView = new OFFootView(getActivity());
		// The footer is added before setAdapter. Older Android versions reject addFooterView after
		// an adapter is set. The footer sits at position getCount(), where getItem returns null and
		// the click is ignored.
		listNear.addFooterView(nearFootView, null, true);
		nearAdapter = new NearListAdapter(getActivity());
		listNear.setAdapter(nearAdapter);
		listNear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// The footer row gives null here, and that click is ignored.
				PoiInfo info = nearAdapter.getItem(pos);
				if (info != null) {
					Intent i = new Intent(getActivity(), PoiOnMapActivity.class);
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
		Button nearRetry = nearFootView.getRefreshButton();
		nearRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nearSearch();
			}
		});
		// The near list loads as soon as the view is built. The result list loads only once text
		// is typed.
		nearSearch();

		// 2.搜索结果POI列表
		listResult = (ListView) view.findViewById(R.id.listResult);
		resultFootView = new OFFootView(getActivity());
		// The footer goes in before the adapter, in the same order as the near list.
		listResult.addFooterView(resultFootView, null, true);
		resultAdapter = new ResultListAdapter(getActivity());
		listResult.setAdapter(resultAdapter);
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				PoiInfo info = resultAdapter.getItem(pos);
				if (info != null) {
					Intent i = new Intent(getActivity(), PoiOnMapActivity.class);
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
		Button resultRetry = resultFootView.getRefreshButton();
		resultRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch(searchKey);
			}
		});
	}

	// 请求回调
	@Override
	public void networkSuccess(NetworkMessage message) {
		// The reply may be null. In that case the footer shows message.error instead of the
		// reply's own error text.
		ResponseIcRecharge rc = (ResponseIcRecharge) message.obj;
		// "ResponseIcRecharge1" is the tag nearSearch passes; any other tag is handled as a
		// keyword search reply.
		if (message.netWorkThread.getName().equals("ResponseIcRecharge1")) {
			responseIcNear = rc;
			if (rc == null || rc.error != null) {
				nearFootView.showRefreshButton(rc == null ? message.error
						: rc.error.message);
				return;
			}
			// Each row is a list of strings in a fixed column order. For a row
			// ["a","b","c","d","1.5","2.5","e"], lat becomes 1.5, lng 2.5 and distance "e". If lat
			// or lng is not numeric, Double.parseDouble throws, and the method ends before the
			// adapter is notified.
			ArrayList<ArrayList<String>> data = rc.result.list.data;
			if (data.size() == 0) {
				nearFootView.showGetFinishText("未找到符合条件的数据");
				return;
			}

			// 插入数据
			for (int i = 0; i < data.size(); i++) {
				ArrayList<String> item = data.get(i);
				PoiInfo info = new PoiInfo();
				// titleId, title, address, other, lat(double), lng(double),
				// distance
				info.titleId = item.get(0);
				info.title = item.get(1);
				info.address = item.get(2);
				info.other = item.get(3);
				info.lat = Double.parseDouble(item.get(4));
				info.lng = Double.parseDouble(item.get(5));
				info.distance = item.get(6);
				nearPoiData.add(info);
			}
			// One reply holds the whole result, so the footer moves straight to the finished
			// message; there is no paging.
			nearAdapter.notifyDataSetChanged();
			nearFootView.showGetFinishText("已查询到所有数据");

		} else {
			// Stored before the error check, so the map button can see a reply that carried an
			// error.
			responseIcKey = rc;
			if (rc == null || rc.error != null) {
				resultFootView.showRefreshButton(rc == null ? message.error
						: rc.error.message);
				return;
			}
			ArrayList<ArrayList<String>> data = rc.result.list.data;
			if (data.size() == 0) {
				resultFootView.showGetFinishText("未找到符合条件的数据");
				return;
			}

			// 插入数据
			for (int i = 0; i < data.size(); i++) {
				ArrayList<String> item = data.get(i);
				PoiInfo info = new PoiInfo();
				// titleId, title, address, other, lat(double), lng(double),
				// distance
				info.titleId = item.get(0);
				info.title = item.get(1);
				info.address = item.get(2);
				info.other = item.get(3);
				info.lat = Double.parseDouble(item.get(4));
				info.lng = Double.parseDouble(item.get(5));
				info.distance = item.get(6);
				// Rows are appended to what is already in the list. doSearch empties it before
				// each request.
				resultPoiData.add(info);
			}
			resultAdapter.notifyDataSetChanged();
			resultFootView.showGetFinishText("已查询到所有数据");
		}
	}

	@Override
	public void networkError(NetworkMessage message) {
		// The thread name tells which list's request failed, as in networkSuccess.
		(message.netWorkThread.getName().equals("ResponseIcRecharge1") ? nearFootView
				: resultFootView).showRefreshButton(message.error);
	}

	// 开始搜索
	public void doSearch(String text) {
		// Before sending, this stores the key for retry, empties the old results and shows
		// progress. The position goes as decimal text, e.g. a lat of 1.5 is sent as "1.5".
		searchKey = text;
		// 准备listResult
		resultFootView.showGetingProgress();
		resultPoiData.clear();
		resultAdapter.notifyDataSetChanged();
		startNetwork(
				PackageData.getIcRecharge(text, MyApplication.lat + "",
						MyApplication.lng + ""), ResponseIcRecharge.class,
				"ResponseIcRecharge2");
	}

	// 开始搜索附近
	public void nearSearch() {
		// 准备listNear
		nearFootView.showGetingProgress();
		nearPoiData.clear();
		nearAdapter.notifyDataSetChanged();
		// The same request with an empty keyword. Only the tag tells the reply apart from a
		// keyword search.
		startNetwork(
				PackageData.getIcRecharge("", MyApplication.lat + "",
						MyApplication.lng + ""), ResponseIcRecharge.class,
				"ResponseIcRecharge1");
	}

	// ---------------------------------------------------------------------------------
	// 保存状态
	// ---------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 适配器1:附近IC卡POI
	private class NearListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public NearListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes straight from the fragment's list and leaves out the footer. Code
			// that changes nearPoiData must call notifyDataSetChanged afterwards, as the
			// fragment's methods do.
			return nearPoiData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			// Returns null at the footer's position. getView is called just for positions below
			// getCount, so it always gets a row there.
			if (position >= nearPoiData.size()) {
				return null;
			}
			return nearPoiData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, because the rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Reuses a recycled row when one is given and otherwise inflates a new one. Each
				// row shows only the title and the distance text.
				convertView = inflater.inflate(R.layout.row_poi, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.distance);

			final PoiInfo info = getItem(position);
			tv_name.setText(info.title);
			tv_distance.setText(info.distance);
			return convertView;
		}
	}

	// 适配器2:搜索的IC卡POI
	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ResultListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Works like NearListAdapter, but over resultPoiData.
			return resultPoiData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			// Returns null at the footer position, so the result list's click handler can ignore
			// that row.
			if (position >= resultPoiData.size()) {
				return null;
			}
			return resultPoiData.get(position);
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

			final PoiInfo info = getItem(position);
			tv_name.setText(info.title);
			tv_distance.setText(info.distance);
			return convertView;
		}
	}

	// POI实体类
	public class PoiInfo {
		/**
		 * Filled from the reply's string columns. distance is kept as text and shown unchanged;
		 * lat and lng are parsed to doubles for the map intent.
		 */
		String titleId, title, address, other, distance;
		double lat, lng;
	}
}
