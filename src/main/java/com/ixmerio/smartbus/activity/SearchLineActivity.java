/*
 * Lets the user pick a bus line by name. An empty search field shows saved history lines under one
 * sticky header, while typed text hides history and starts a network search whose reply fills the
 * result list in networkSuccess. Choosing a line from either list stores it in selectLineName,
 * opens LineInfoActivity with it and finishes. finish() always writes selectLineName into the
 * result intent first. The history delete button removes an entry by the same index from the
 * on-screen list and the stored list, so the two lists must stay in the same order.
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
import com.ixmerio.smartbus.data.HistoryLineData;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseSearchLine;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;

public class SearchLineActivity extends OFActivity {
	/**
	 * One list row; only history rows set title and titleId, which feed the sticky header.
	 */
	public class LineInfo {
		String lineName;
		String title;
		String titleId;
	}

	/**
	 * Reads histroyLine from the enclosing activity, so any change to that list needs
	 * notifyDataSetChanged on this adapter.
	 */
	private class HistroyListAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		private LayoutInflater inflater;

		public HistroyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return histroyLine.size();
		}

		@Override
		public LineInfo getItem(int position) {
			return histroyLine.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Copied so the delete listener created below removes the row this view shows now, not
			// the one it showed before it was recycled.
			final int index = position;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_history, null);
			}

			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			Button btn = (Button) convertView.findViewById(R.id.delBtn);

			LineInfo info = getItem(position);

			tv_name.setText(info.lineName);
			// A new listener is set on every bind, replacing the one left on a recycled button.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The display row goes first, then the stored entry at the same index;
					// onCreate built both lists in the same order, so index 2 in one is index 2 in
					// the other.
					histroyLine.remove(index);
					histroyAdapter.notifyDataSetChanged();
					
					HistoryLineData historyLineData = MyApplication.getHistoryLineData();
					historyLineData.list.remove(index);
					MyApplication.saveHistoryLineData();
				}
			});

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_header, null);
			}

			TextView tv_name = (TextView) convertView.findViewById(R.id.name);

			LineInfo info = getItem(position);

			tv_name.setText(info.title);
			return convertView;
		}

		/**
		 * Rows with equal ids share one header. A titleId that doesn't parse falls back to 0, and
		 * onCreate gives every history row "0", so all history sits under a single header.
		 */
		@Override
		public long getHeaderId(int position) {
			LineInfo info = getItem(position);
			long l = 0;
			try {
				l = Integer.parseInt(info.titleId);
			} catch (NumberFormatException e) {
			}

			return l;
		}
	}

	/**
	 * getCount covers only the search results; the ListView itself adds the footer row after them.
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
		public LineInfo getItem(int position) {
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
			icon.setImageResource(R.drawable.ic_line);

			LineInfo info = getItem(position);

			tv_name.setText(info.lineName);

			return convertView;
		}

	}

	OFEditText editText;
	StickyListHeadersListView listHistroy;
	HistroyListAdapter histroyAdapter;
	/**
	 * Rows for the history list, copied from the stored history in onCreate.
	 */
	ArrayList<LineInfo> histroyLine = new ArrayList<LineInfo>();
	ListView listResult;
	ResultListAdapter resultAdapter;
	/**
	 * Search results for the current text; each doSearch clears it before sending a request.
	 */
	ArrayList<LineInfo> resultStationData = new ArrayList<LineInfo>();
	OFFootView footView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_searchline);

		OFNavigationBar nav = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		nav.setTitle("线路");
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every edit with text runs a new search. Clearing the field only switches the history
			// list back in; the old results stay in memory until the next search.
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (text.length() > 0) {
					listHistroy.setVisibility(View.GONE);
					listResult.setVisibility(View.VISIBLE);
					doSearch(text);
				} else {
					listHistroy.setVisibility(View.VISIBLE);
					listResult.setVisibility(View.GONE);
				}
			}
		});

		listHistroy = (StickyListHeadersListView) findViewById(R.id.listHistroy);
		histroyAdapter = new HistroyListAdapter(this);
		listHistroy.setAdapter(histroyAdapter);

		// Copies the stored history in its stored order; new picks are inserted at index 0, so the
		// newest comes first.
		HistoryLineData historyLineData = MyApplication.getHistoryLineData();
		for (int i = 0; i < historyLineData.list.size(); i++) {
			LineInfo info = new LineInfo();
			info.lineName = historyLineData.list.get(i);
			info.titleId = "0";
			info.title = "历史";
			histroyLine.add(info);
		}
		histroyAdapter.notifyDataSetChanged();

		listHistroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LineInfo info = histroyAdapter.getItem(position);
				if (info != null) {
					selectLineName = info.lineName;
					editText.setText(info.lineName);

					Intent i = new Intent(SearchLineActivity.this,
							LineInfoActivity.class);
					i.putExtra("lineName", info.lineName);
					startActivity(i);

					finish();
				}
			}
		});

		listResult = (ListView) findViewById(R.id.listResult);
		footView = new OFFootView(this);
		// The footer is added before setAdapter, which older Android versions require.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LineInfo info = resultAdapter.getItem(position);
				if (info != null) {

					HistoryLineData historyLineData = MyApplication
							.getHistoryLineData();
					
					// The contains check stops duplicates; picking a line already in history
					// leaves its position unchanged.
					if (!historyLineData.contains(info.lineName)) {
						historyLineData.list.add(0, info.lineName);
						MyApplication.saveHistoryLineData();

						histroyAdapter.notifyDataSetChanged();

					}

					selectLineName = info.lineName;
					editText.setText(info.lineName);

					Intent i = new Intent(SearchLineActivity.this,
							LineInfoActivity.class);
					i.putExtra("lineName", info.lineName);
					startActivity(i);

					finish();
				}
			}
		});
	}

	/**
	 * Shows progress in the footer and empties the old results at once, so stale rows vanish while
	 * waiting. The reply comes back through networkSuccess or networkError, matched by the
	 * response class and tag given here.
	 */
	public void doSearch(String text) {
		footView.showGetingProgress();
		resultStationData.clear();
		resultAdapter.notifyDataSetChanged();
		startNetwork(PackageData.searchLine(text), ResponseSearchLine.class,
				"ResponseSearchLine");
	}

	/**
	 * A null reply or one with an error shows failure text and leaves the list empty. Otherwise
	 * each returned name becomes a LineInfo with no header fields, added after whatever the list
	 * already holds.
	 */
	public void networkSuccess(NetworkMessage message) {
		ResponseSearchLine obj = (ResponseSearchLine) message.obj;

		if (obj == null || obj.error != null) {
			footView.showGetFinishText("获取失败");
			return;
		}
		ArrayList<String> data = obj.result.list;
		for (int i = 0; i < data.size(); i++) {
			String lineName = data.get(i);

			LineInfo info = new LineInfo();
			info.lineName = lineName;

			resultStationData.add(info);
		}
		resultAdapter.notifyDataSetChanged();

		footView.showGetFinishText("");
	}

	/**
	 * Shows the footer's refresh button with the error text; its click runs doSearch again.
	 */
	public void networkError(NetworkMessage message) {
		footView.showRefreshButton(message.error);
	}

	/**
	 * Starts empty, so leaving without a pick returns an empty lineName.
	 */
	String selectLineName = "";

	public void setReturnData() {
		Intent i = new Intent();
		i.putExtra("lineName", selectLineName);
		setResult(RESULT_OK, i);
	}

	/**
	 * Every exit path passes through here, so setResult runs before super.finish, which the caller
	 * needs in order to receive the chosen line.
	 */
	@Override
	public void finish() {
		setReturnData();
		super.finish();
	}

}
