/*
 * Shows a three-tab message screen. The first tab holds reminders drawn by MessageAdapter, and the
 * other two hold server lists, announcements as type 1 and life tips as type 2, that load page by
 * page on demand. Selecting either server tab calls refreshMessage, which empties that list and
 * starts getMessage for page 1 under a fresh timestamp. Tapping the list footer or its retry
 * button calls getMessage for later pages. Replies come back through networkSuccess or
 * networkError, which tell the tabs apart by request tag and update that tab's page counters,
 * loading flag and footer; the two server tabs keep separate adapters, footers, page fields and
 * flags.
 */
package com.ixmerio.smartbus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.ixmerio.oxygen.base.OFFragment;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.view.OFFootView;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.data.MessageAdapter;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseNews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageFragment extends OFFragment {

	/**
	 * Adapter for the reminders tab; onResume and the clear button redraw it, so both rely on
	 * onViewCreated having created it first.
	 */
	MessageAdapter adapter;
	GGAdapter gAdapter;
	/**
	 * gAdapter backs the announcements list and kAdapter the life-tips list; both use the same row
	 * class and row layout.
	 */
	GGAdapter kAdapter;

	ListView listView1, listView2, listView3;
	OFFootView footView2, footView3;

	/**
	 * Timestamp taken by refreshMessage and sent with every page request of both server tabs, so
	 * later pages go out with the same value as page 1 until the next refresh.
	 */
	String time;

	/**
	 * Paging state for the announcements tab: currPage2 is the last page the server reported,
	 * totalPage2 its page count, and load2 stays true while a request is pending so footer taps do
	 * not start a second one.
	 */
	int currPage2 = 1;
	int totalPage2;
	boolean load2 = false;

	/**
	 * Same paging state for the life-tips tab, used with type 2 requests.
	 */
	int currPage3 = 1;
	int totalPage3;
	boolean load3 = false;

	int tabIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TabHost view = (TabHost) inflater.inflate(R.layout.fragment_message,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final OFNavigationBar nav = (OFNavigationBar) view
				.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("消息");
		nav.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeActivity activity = (HomeActivity) getActivity();
				activity.showMenu();
			}
		});
		// The clear button acts only on the reminders list; onTabChanged hides it on the other two
		// tabs.
		nav.setRightBtnText("清空");
		nav.setRightBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shared message list is emptied and saved before the adapter is told to
				// redraw.
				MyApplication.getMessageData().list.clear();
				MyApplication.saveMessageData();
				adapter.notifyDataSetChanged();
			}
		});

		// 选项控制界面
		final TabHost mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mTabHost.addTab(mTabHost.newTabSpec("message").setIndicator("提醒").setContent(R.id.listView1));
		mTabHost.addTab(mTabHost.newTabSpec("gonggao").setIndicator("公告").setContent(R.id.listView2));
		mTabHost.addTab(mTabHost.newTabSpec("knowledge").setIndicator("生活小常识").setContent(R.id.listView3));

		// Only the two server tabs load on selection, and every selection reloads them from page
		// 1; choosing the reminders tab only shows the clear button again.
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("message")) {
					nav.setRightBtnVisible(View.VISIBLE);
				} else if (tabId.equals("gonggao")) {
					nav.setRightBtnVisible(View.INVISIBLE);
					refreshMessage(1);
				} else {
					nav.setRightBtnVisible(View.INVISIBLE);
					refreshMessage(2);
				}
			}
		});

		listView1 = (ListView) view.findViewById(R.id.listView1);
		adapter = new MessageAdapter(getActivity());
		listView1.setAdapter(adapter);
		listView1.setSelector(R.drawable.trans);

		/////////////// 公告//////////////
		listView2 = (ListView) view.findViewById(R.id.listView2);
		footView2 = new OFFootView(getActivity());
		listView2.addFooterView(footView2, null, true);
		gAdapter = new GGAdapter(getActivity());
		listView2.setAdapter(gAdapter);
		listView2.setSelector(R.drawable.trans);
		listView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer added after the rows sits at position getCount(), where getItem
				// returns null. With 10 rows loaded, tapping position 10 asks for page currPage2 +
				// 1 unless that passes totalPage2 or a load is pending. Taps on real rows do
				// nothing.
				GGItem am = gAdapter.getItem(position);
				if (am == null) {

					int nextPage = currPage2 + 1;
					if (nextPage <= totalPage2 && !load2) {
						getMessage(1, time,nextPage);
					}
				}
			}
		});
		Button reTry2 = footView2.getRefreshButton();
		reTry2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Retry asks again for the page that failed, with the stored timestamp: page 1
				// while the list is empty, else the one after currPage2.
				getMessage(1, time,gAdapter.getCount() == 0 ? currPage2 : currPage2 + 1);
			}
		});

		////////////////////生活常识///////////////////////
		listView3 = (ListView) view.findViewById(R.id.listView3);
		footView3 = new OFFootView(getActivity());
		listView3.addFooterView(footView3, null, true);
		kAdapter = new GGAdapter(getActivity());
		listView3.setAdapter(kAdapter);
		listView3.setSelector(R.drawable.trans);
		listView3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Same footer test for the life-tips list, sending a type 2 request for currPage3
				// + 1.
				GGItem am = kAdapter.getItem(position);
				if (am == null) {

					int nextPage = currPage3 + 1;
					if (nextPage <= totalPage3 && !load3) {
						getMessage(2, time,nextPage);
					}
				}

			}
		});

		Button reTry3 = footView3.getRefreshButton();
		reTry3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Life-tips retry follows the same rule as the announcements retry: currPage3
				// while the list is empty, else the page after it.
				getMessage(2, time,kAdapter.getCount() == 0 ? currPage3 : currPage3 + 1);
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the reminders list each time the fragment resumes, so it shows its current data
		// whenever the screen comes back.
		adapter.notifyDataSetChanged();
	}

	public void refreshMessage(int type) {

		// Local time formatted as year-month-day hour:minute:second; a new value is taken on every
		// call, and types other than 1 or 2 still replace it but send nothing.
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		if (type == 1) {
			// Old rows are cleared and redrawn before the request, so stale items are not shown
			// while page 1 loads; a page still pending would add its rows to them.
			cancalNetwork("ResponseNews2");
			gAdapter.clear();
			gAdapter.notifyDataSetChanged();
			currPage2 = 1;
			getMessage(type,time,currPage2);

		} else if (type == 2) {
			// Same reset for the life-tips tab under its own request tag.
			cancalNetwork("ResponseNews3");
			kAdapter.clear();
			kAdapter.notifyDataSetChanged();
			currPage3 = 1;
			getMessage(type,time,currPage3);
		}

	}

	/**
	 * Starts one news request. The type picks the tab's flag, tag and footer, and the numbers go
	 * out as strings, so type 1 with page 2 passes "1", time and "2" to PackageData.getNews. The
	 * flag is set here and cleared only by networkSuccess or networkError. Other type values do
	 * nothing.
	 */
	public void getMessage(int type, String time, int page) {
		if (type == 1) {
			load2 = true;
			String param = PackageData.getNews(""+type,time,""+page);
			startNetwork(param, ResponseNews.class, "ResponseNews2");
			footView2.showGetingProgress();

		} else if (type == 2) {
			load3 = true;
			String param = PackageData.getNews(""+type,time,""+page);
			startNetwork(param, ResponseNews.class, "ResponseNews3");
			footView3.showGetingProgress();
		}

	}

	@Override
	public void networkSuccess(NetworkMessage message) {

		ResponseNews data = (ResponseNews) message.obj;

		// The tag given to startNetwork in getMessage is matched here against the finished
		// request's thread name to pick the tab.
		String name = message.netWorkThread.getName();
		if (name.equals("ResponseNews2")) {
			load2 = false;

			if (data != null&& data.error == null) {
				// The server's page numbers replace the local ones, so the next footer tap asks
				// for the page after the one just received.
				currPage2 = data.result.currPage;
				totalPage2 = data.result.totalPage;

				ArrayList<ArrayList<String>> datalist = data.result.list.data;

				GGItem am;
				// Each row is a list of strings with title, content and time at indexes 1 to 3;
				// index 0 is not read. Rows are appended, so later pages follow earlier ones.
				for (ArrayList<String> row : datalist) {
					am = new GGItem();
					am.title = row.get(1);
					am.content = row.get(2);
					am.time = row.get(3);
					gAdapter.addData(am);
				}
				gAdapter.notifyDataSetChanged();

				// With currPage2 at 2 and totalPage2 at 3 the footer offers more; at page 3 of 3
				// it says there is nothing more.
				if (currPage2 < totalPage2) {
					footView2.showGetFinishText("点击加载更多");
				} else {
					footView2.showGetFinishText("没有更多信息了");
				}

			} else {
				// A null reply shows the transport error text, otherwise the server's error
				// message, next to the retry button.
				footView2.showRefreshButton(data == null ? message.error : data.error.message);
			}

		} else if (name.equals("ResponseNews3")) {
			// Same handling as above for the life-tips tab.
			load3 = false;

			if (data != null&& data.error == null) {
				currPage3 = data.result.currPage;
				totalPage3 = data.result.totalPage;

				ArrayList<ArrayList<String>> datalist = data.result.list.data;

				GGItem am;
				for (ArrayList<String> row : datalist) {
					am = new GGItem();
					am.title = row.get(1);
					am.content = row.get(2);
					am.time = row.get(3);
					kAdapter.addData(am);
				}
				kAdapter.notifyDataSetChanged();

				if (currPage3 < totalPage3) {
					footView3.showGetFinishText("点击加载更多");
				} else {
					footView3.showGetFinishText("没有更多信息了");
				}

			} else {
				footView3.showRefreshButton(data == null ? message.error : data.error.message);
			}
		}

	}

	@Override
	public void networkError(NetworkMessage message) {
		// Any tag other than the announcements one is handled as the life-tips request.
		if (message.netWorkThread.getName().equals("ResponseNews2")) {
			load2 = false;
			footView2.showRefreshButton(message.error);
		} else {
			load3 = false;
			footView3.showRefreshButton(message.error);
		}
	}

	/**
	 * List adapter for one server tab, holding GGItem rows in arrival order; clear and addData
	 * change the list without redrawing, so callers call notifyDataSetChanged afterwards.
	 */
	class GGAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public ArrayList<GGItem> data = new ArrayList<GGItem>();

		public GGAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void clear() {
			data.clear();
		}

		public void addData(GGItem object) {
			data.add(object);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public GGItem getItem(int position) {

			// Returns null past the last row instead of throwing, which is how the click listeners
			// recognise the footer.
			return position >= getCount() ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, and all three text fields are set again below, so no text
			// from a previous row remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_ggknow, null);
			}

			TextView tv_title = (TextView) convertView.findViewById(R.id.title);
			TextView tv_content = (TextView) convertView.findViewById(R.id.content);
			TextView tv_time = (TextView) convertView.findViewById(R.id.time);

			GGItem info = getItem(position);
			tv_title.setText(info.title);
			tv_content.setText(info.content);
			// An empty or null time hides the time view so the row shows no blank line.
			if (!TextUtils.isEmpty(info.time)) {
				tv_time.setText(info.time);
				tv_time.setVisibility(View.VISIBLE);
			} else {
				tv_time.setText("");
				tv_time.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * One announcement or tip row, filled from the reply columns in networkSuccess.
	 */
	class GGItem {
		public String title;
		public String content;
		public String time;
	}

}
