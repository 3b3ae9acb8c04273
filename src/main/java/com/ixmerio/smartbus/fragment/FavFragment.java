/*
 * Shows the user's saved favourites in three tabs: transfer routes, lines and stations. Each tab
 * has its own list view and adapter, and tapping a row opens a detail activity with that row's
 * fields as intent extras. One navigation bar button switches edit mode on all three adapters
 * together, and its own label is the only record of which mode is on. The adapters are created in
 * onViewCreated and refreshed in onResume, so onResume relies on the view having been created
 * first.
 */
package com.ixmerio.smartbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.ItemTab;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.activity.LineInfoActivity;
import com.ixmerio.smartbus.activity.RouteListActivity;
import com.ixmerio.smartbus.activity.StationInfoActivity;
import com.ixmerio.smartbus.data.FavLineAdapter;
import com.ixmerio.smartbus.data.FavLineInfo;
import com.ixmerio.smartbus.data.FavRouteAdapter;
import com.ixmerio.smartbus.data.FavRouteInfo;
import com.ixmerio.smartbus.data.FavStationAdapter;
import com.ixmerio.smartbus.data.FavStationInfo;

public class FavFragment extends Fragment {

	/**
	 * One list per tab. Each is the tab content named in its TabSpec, and each is looked up again
	 * every time the view is rebuilt.
	 */
	ListView routeListView;
	ListView lineListView;
	ListView stationListView;

	/**
	 * Created in onViewCreated and used by the edit button and onResume, so they are null until
	 * the view exists.
	 */
	FavRouteAdapter routeAdapter;
	FavLineAdapter lineAdapter;
	FavStationAdapter stationAdapter;

	public FavFragment() {
		super();
		// Keeps this instance and its fields when the activity is recreated. The view is still
		// rebuilt, so onViewCreated replaces the list views and adapters each time.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TabHost view = (TabHost) inflater.inflate(R.layout.fragment_fav,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 标题栏
		final OFNavigationBar nav = (OFNavigationBar) view
				.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("收藏夹");
		// Casts the host to HomeActivity, so this fragment must be placed in that activity.
		nav.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity) getActivity()).showMenu();
			}
		});
		nav.setRightBtnText(" 编辑 ");
		nav.setRightBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is the mode state. Any text other than the edit label counts as edit
				// mode and turns it off.
				if (nav.getRightBtnText().equals(" 编辑 ")) {
					nav.setRightBtnText(" 完成 ");
					routeAdapter.setEditMode(true);
					lineAdapter.setEditMode(true);
					stationAdapter.setEditMode(true);
				} else {
					nav.setRightBtnText(" 编辑 ");
					routeAdapter.setEditMode(false);
					lineAdapter.setEditMode(false);
					stationAdapter.setEditMode(false);
				}
			}
		});

		// 选项卡栏
		TabHost mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// setup() must run before addTab when the TabHost comes from a layout lookup rather than a
		// TabActivity.
		mTabHost.setup();

		final ItemTab itemTab1 = new ItemTab(getActivity(), "换乘");
		final ItemTab itemTab2 = new ItemTab(getActivity(), "线路");
		final ItemTab itemTab3 = new ItemTab(getActivity(), "站点");

		// These starting icons use the same pairs the change listener sets for "route", the first
		// tab added, which the TabHost shows first.
		itemTab1.setIcon(R.drawable.tab_route_h, R.drawable.tab_h);
		itemTab2.setIcon(R.drawable.tab_line_n, R.drawable.tab_n);
		itemTab3.setIcon(R.drawable.tab_station_n, R.drawable.tab_n);

		mTabHost.addTab(mTabHost.newTabSpec("route")
				.setIndicator(itemTab1.tabIndicator).setContent(R.id.routeList));
		mTabHost.addTab(mTabHost.newTabSpec("line")
				.setIndicator(itemTab2.tabIndicator).setContent(R.id.lineList));
		mTabHost.addTab(mTabHost.newTabSpec("station")
				.setIndicator(itemTab3.tabIndicator)
				.setContent(R.id.stationList));

		// Repaints all three indicators on every change, giving the chosen tab the _h pair. The
		// ids compared here must match the strings passed to newTabSpec, or no icons change.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("route")) {
					itemTab1.setIcon(R.drawable.tab_route_h, R.drawable.tab_h);
					itemTab2.setIcon(R.drawable.tab_line_n, R.drawable.tab_n);
					itemTab3.setIcon(R.drawable.tab_station_n, R.drawable.tab_n);
				} else if (tabId.equals("line")) {
					itemTab1.setIcon(R.drawable.tab_route_n, R.drawable.tab_n);
					itemTab2.setIcon(R.drawable.tab_line_h, R.drawable.tab_h);
					itemTab3.setIcon(R.drawable.tab_station_n, R.drawable.tab_n);
				} else if (tabId.equals("station")) {
					itemTab1.setIcon(R.drawable.tab_route_n, R.drawable.tab_n);
					itemTab2.setIcon(R.drawable.tab_line_n, R.drawable.tab_n);
					itemTab3.setIcon(R.drawable.tab_station_h, R.drawable.tab_h);
				}
			}
		});

		// 换乘方案列表
		routeListView = (ListView) view.findViewById(R.id.routeList);
		routeAdapter = new FavRouteAdapter(getActivity());
		routeListView.setAdapter(routeAdapter);
		// The starting visibilities match the route tab being the one shown; after that the
		// TabHost switches contents between tabs.
		routeListView.setVisibility(View.VISIBLE);
		routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos maps straight to an adapter item because these lists have no header or
				// footer views.
				FavRouteInfo info = routeAdapter.getItem(pos);
				Intent i = new Intent(getActivity(), RouteListActivity.class);
				i.putExtra("startStationName", info.startStationName);
				i.putExtra("endStationName", info.endStationName);
				startActivity(i);
			}
		});

		// 线路列表
		lineListView = (ListView) view.findViewById(R.id.lineList);
		lineAdapter = new FavLineAdapter(getActivity());
		lineListView.setAdapter(lineAdapter);
		lineListView.setVisibility(View.GONE);
		lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				FavLineInfo info = lineAdapter.getItem(pos);
				Intent i = new Intent(getActivity(), LineInfoActivity.class);
				// The line detail gets the line name, its end-to-end label and a station name, all
				// copied from the saved entry.
				i.putExtra("lineName", info.lineName);
				i.putExtra("startStation_endStation", info.startStation_endStation);
				i.putExtra("stationName", info.stationName);
				startActivity(i);
			}
		});

		// 站点列表
		stationListView = (ListView) view.findViewById(R.id.stationList);
		stationAdapter = new FavStationAdapter(getActivity());
		stationListView.setAdapter(stationAdapter);
		stationListView.setVisibility(View.GONE);
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				FavStationInfo info = stationAdapter.getItem(pos);
				Intent i = new Intent(getActivity(), StationInfoActivity.class);
				i.putExtra("stationName", info.stationName);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		// Redraws each list from its adapter's current data whenever the fragment comes back into
		// view, for example after a detail activity opened by a row tap is closed.
		routeAdapter.notifyDataSetChanged();
		lineAdapter.notifyDataSetChanged();
		stationAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Logged at error level.
		Log.e("FavFragment", "onDestroy");
	}

}
