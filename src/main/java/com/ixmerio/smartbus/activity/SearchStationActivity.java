/*
 * Lets the user pick a bus station, either from one sticky list of stored history names and nearby
 * stations or from server search results for typed text, and returns the pick to the caller when
 * the screen closes. onCreate fills the history rows of histroyStation from the stored history and
 * then requests nearby stations. networkSuccess tells the two replies apart by the network
 * thread's name: nearby stations go under a second header, and search replies fill
 * resultStationData. Typing switches which list is visible and starts a search on each change. A
 * search pick, or a nearby pick, is put at the front of the stored history if it is not there yet,
 * and finish() always packs selectStationName into the result intent.
 */
package com.ixmerio.smartbus.activity;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.view.OFEditText;
import com.ixmerio.oxygen.view.OFFootView;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.HistoryStationData;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseGetStationListNear;
import com.ixmerio.smartbus.data.net.ResponseSearchStation;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

/**
 * 站点查询
 * 
 */
public class SearchStationActivity extends OFActivity {
	OFEditText editText;
	StickyListHeadersListView listHistroy;
	HistroyListAdapter histroyAdapter;
	/**
	 * Backs the sticky list: history rows (titleId "1") come first, and nearby rows (titleId "2")
	 * are appended when their reply arrives, so the header ids group them in that order.
	 */
	ArrayList<StationInfo> histroyStation = new ArrayList<StationInfo>();
	/**
	 * Backs the search result list; doSearch empties it and the matching reply refills it.
	 */
	ArrayList<StationInfo> resultStationData = new ArrayList<StationInfo>();
	ListView listResult;
	ResultListAdapter resultAdapter;
	private OFFootView footView;
	/**
	 * Name last tapped in either list; finish() returns it, so it is still empty when the screen
	 * is left without a pick.
	 */
	String selectStationName = "";
	int type = 0;// 0单纯查看 1选择起点，2选择终点

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchstation);
		// A caller that sets no "type" extra gets 0, so a pick opens the station details screen.
		type = getIntent().getIntExtra("type", 0);
		OFNavigationBar nav = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		nav.setTitle("站点");
		nav.setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		editText = (OFEditText) findViewById(R.id.oFEditText1);
		editText.setLableIcon(R.drawable.of_icon_search);
		editText.setListener(new OFEditText.OFTextWatcherListener() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Every non-empty change sends a new request, so each keystroke searches; an empty
				// box shows the history/nearby list again without clearing the old results.
				if (text.length() > 0) {
					listHistroy.setVisibility(View.GONE);
					listResult.setVisibility(View.VISIBLE);
					// 进行搜索
					doSearch(text);
				} else {
					listHistroy.setVisibility(View.VISIBLE);
					listResult.setVisibility(View.GONE);
				}
			}
		});

		// 历史列表
		listHistroy = (StickyListHeadersListView) findViewById(R.id.listHistroy);
		histroyAdapter = new HistroyListAdapter(this);
		listHistroy.setAdapter(histroyAdapter);

		// Each stored name becomes its own StationInfo row under the first header, so later
		// changes to the stored list do not change these rows.
		HistoryStationData d = MyApplication.getHistoryStationData();
		for (int i = 0; i < d.list.size(); i++) {
			StationInfo info = new StationInfo();
			info.stationName = d.list.get(i);
			info.titleId = "1";
			info.title = "历史";
			histroyStation.add(info);
		}

		// 附近的站点
		this.startNetwork(PackageData.getStationListNear(MyApplication.lat, MyApplication.lng), ResponseGetStationListNear.class, "ResponseGetStationListNear");

		// Shows the history rows at once; nearby rows are added later by networkSuccess.
		histroyAdapter.notifyDataSetChanged();
		listHistroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StationInfo info = histroyAdapter.getItem(position);
				if (info != null) {
					// Only nearby rows are written to the stored history here; history rows were
					// read from it.
					if (info.title.equals("附近")) {
						// 放到历史去
						HistoryStationData d = MyApplication.getHistoryStationData();
						// New names are inserted at index 0, so the stored history is
						// newest-first; a name already present keeps its place.
						if (d.contains(info.stationName) == false) {
							d.list.add(0, info.stationName);
							MyApplication.saveHistoryStationData();
							histroyAdapter.notifyDataSetChanged();
						}
					}

					selectStationName = info.stationName;
					// With type 0 the details screen opens before finish(); for types 1 and 2 the
					// name goes back only through the result that finish() sets.
					if (type == 0) {
						Intent intent = new Intent(SearchStationActivity.this, StationInfoActivity.class);
						intent.putExtra("stationName", info.stationName);
						startActivity(intent);
					}
					finish();
				}
			}
		});

		// 查询结果列表
		listResult = (ListView) findViewById(R.id.listResult);
		footView = new OFFootView(SearchStationActivity.this);
		// The footer is selectable and is driven by the network callbacks: loading state, finish
		// text or retry button.
		listResult.addFooterView(footView, null, true);
		resultAdapter = new ResultListAdapter(this);
		listResult.setAdapter(resultAdapter);
		// 重试 repeats the search for the typed text.
		footView.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch(editText.getText());
			}
		});
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StationInfo info = resultAdapter.getItem(position);
				if (info != null) {
					// 放到历史去
					HistoryStationData d = MyApplication.getHistoryStationData();
					if (d.contains(info.stationName) == false) {
						d.list.add(0, info.stationName);
						MyApplication.saveHistoryStationData();
						histroyAdapter.notifyDataSetChanged();
					}

					selectStationName = info.stationName;
					if (type == 0) {
						Intent intent = new Intent(SearchStationActivity.this, StationInfoActivity.class);
						intent.putExtra("stationName", info.stationName);
						startActivity(intent);
					}
					finish();
				}
			}
		});
	}

	/**
	 * Empties the result list and puts the footer into its loading state before sending; the reply
	 * fills the list again in networkSuccess.
	 */
	public void doSearch(String text) {
		footView.showGetingProgress();
		resultStationData.clear();
		resultAdapter.notifyDataSetChanged();
		this.startNetwork(PackageData.searchStation(text), ResponseSearchStation.class, "ResponseSearchStation");
	}

	@Override
	public void networkSuccess(NetworkMessage message) {
		// The last startNetwork argument names the network thread, and that name is matched here
		// to pick the reply type.
		if (message.netWorkThread.getName().equals("ResponseSearchStation")) {
			ResponseSearchStation dataResult = (ResponseSearchStation) message.obj;
			if (dataResult != null && dataResult.error == null) {
				// Each name becomes a row with no title or distance, which the result adapter does
				// not use.
				ArrayList<String> list = dataResult.result.list;
				for (int i = 0; i < list.size(); i++) {
					String stationName = list.get(i);
					StationInfo info = new StationInfo();
					info.stationName = stationName;
					resultStationData.add(info);
				}
				resultAdapter.notifyDataSetChanged();
				// Ends the footer's loading state with an empty message once the rows are shown.
				footView.showGetFinishText("");
			} else {
				footView.showGetFinishText("获取失败");
			}
		} else if (message.netWorkThread.getName().equals("ResponseGetStationListNear")) {
			ResponseGetStationListNear dataResult = (ResponseGetStationListNear) message.obj;
			if (dataResult != null && dataResult.error == null) {
				// Each inner list holds the station name at index 0 and its distance text at index
				// 1.
				ArrayList<ArrayList<String>> data = dataResult.result.list.data;
				for (int i = 0; i < data.size(); i++) {
					ArrayList<String> item = data.get(i);
					StationInfo info = new StationInfo();
					info.stationName = item.get(0);
					info.distance = item.get(1);
					info.titleId = "2";
					info.title = "附近";
					histroyStation.add(info);
				}
				histroyAdapter.notifyDataSetChanged();
			} else {
				// A failed nearby reply still updates the footer of the search result list.
				footView.showGetFinishText("");
			}
		}
	}

	@Override
	public void networkError(NetworkMessage message) {
		// An error from either request shows the retry button, and its handler repeats the search
		// for the current text.
		footView.showRefreshButton(message.error);
	}

	/**
	 * One row of either list; title and titleId are set only for history and nearby rows, and
	 * distance only for nearby rows.
	 */
	public class StationInfo {
		String stationName;
		String title;
		String titleId;
		String distance;
	}

	/**
	 * Feeds the sticky list: rows with the same header id share one header, which shows that row's
	 * title.
	 */
	private class HistroyListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		private LayoutInflater inflater;

		public HistroyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return histroyStation.size();
		}

		@Override
		public StationInfo getItem(int position) {
			return histroyStation.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int index = position;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_station, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			Button delBtn = (Button) convertView.findViewById(R.id.delBtn);
			TextView tv_distance = (TextView) convertView.findViewById(R.id.distance);

			StationInfo info = getItem(position);
			// History rows get a delete button and no distance; nearby rows show a distance and no
			// delete button.
			if (info.title.equals("历史")) {
				icon.setImageResource(R.drawable.ic_history);
				delBtn.setVisibility(View.VISIBLE);
				tv_distance.setVisibility(View.GONE);
			} else {
				icon.setImageResource(R.drawable.ic_station);
				delBtn.setVisibility(View.GONE);
				tv_distance.setVisibility(View.VISIBLE);
			}

			tv_name.setText(info.stationName);
			tv_distance.setText(info.distance);
			// Removes the tapped position from the shown rows and also from the stored history,
			// then saves the stored list.
			delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					histroyStation.remove(index);
					histroyAdapter.notifyDataSetChanged();
					HistoryStationData d = MyApplication.getHistoryStationData();
					d.list.remove(index);
					MyApplication.saveHistoryStationData();
				}
			});

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_header, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			StationInfo info = getItem(position);
			tv_name.setText(info.title);
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			StationInfo info = getItem(position);
			long l = 0;
			try {
				l = Integer.parseInt(info.titleId);
			} catch (NumberFormatException e) {
			}
			return l;
		}
	}

	/**
	 * Plain list of search result names, each shown with the same station icon.
	 */
	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ResultListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return resultStationData.size();
		}

		@Override
		public StationInfo getItem(int position) {
			// Gives null at the footer's position, so the click handler's null check skips it.
			return position >= resultStationData.size() ? null : resultStationData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_search, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			icon.setImageResource(R.drawable.ic_station);
			StationInfo info = getItem(position);
			tv_name.setText(info.stationName);
			return convertView;
		}
	}

	/**
	 * 封装返回数据 ，慎用this.setResult()
	 */
	public void setReturnData() {
		Intent intent = new Intent();
		// The key depends on type: 0 gives "stationName", 1 "startStationName", 2
		// "endStationName"; any other type sends an intent with no extra.
		if (type == 0) {
			intent.putExtra("stationName", selectStationName);
		} else if (type == 1) {
			intent.putExtra("startStationName", selectStationName);
		} else if (type == 2) {
			intent.putExtra("endStationName", selectStationName);
		}
		this.setResult(RESULT_OK, intent); // 表明有返回数据，只指示页面是正常或异常退出
	}

	@Override
	public void finish() {
		// Every way out, including the navigation bar's back button, sets RESULT_OK with the
		// current selection.
		setReturnData();
		super.finish();
	}
}
