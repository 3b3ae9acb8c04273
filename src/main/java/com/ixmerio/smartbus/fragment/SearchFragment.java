/*
 * Hosts the bus search screen: a three-tab host over the route, line and station search fragments
 * declared in its layout, a navigation bar, and a web view that loads an advert after a short
 * delay. The tab listener swaps icon pairs so only the chosen tab shows its highlighted drawables.
 * refresh re-runs each child's onResume to update all three tabs at once.
 */
package com.ixmerio.smartbus.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.oxygen.view.OFTabBar;
import com.ixmerio.smartbus.ItemTab;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.HomeActivity;

public class SearchFragment extends Fragment {

	OFTabBar tabBar;
	WebView adView;

	private SearchRouteFragment routeFragment;
	private SearchLineFragment lineFragment;
	private SearchStationFragment stationFragment;

	public SearchFragment() {
		// Retaining keeps this fragment object and its fields when the hosting activity is
		// recreated.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TabHost view = (TabHost) inflater.inflate(R.layout.fragment_main,
				container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The three tab fragments are declared in fragment_main, so they belong to this fragment's
		// child fragment manager and are looked up by layout id there. refresh() calls into all three.
		routeFragment = (SearchRouteFragment) getChildFragmentManager()
				.findFragmentById(
						R.id.fragment_search_route);
		lineFragment = (SearchLineFragment) getChildFragmentManager()
				.findFragmentById(
						R.id.fragment_search_line);
		stationFragment = (SearchStationFragment) getChildFragmentManager()
				.findFragmentById(
						R.id.fragment_search_station);

		OFNavigationBar nav = (OFNavigationBar) view
				.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("公交查询");
		nav.setLeftBtnOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeActivity activity = (HomeActivity) getActivity();
				activity.showMenu();
			}
		});

		final TabHost mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup();

		// The first tab added becomes the current one, so the icons set next start with the route
		// tab highlighted, matching the route case in onTabChanged.
		final ItemTab itemTab1 = new ItemTab(getActivity(), "换乘方案");
		final ItemTab itemTab2 = new ItemTab(getActivity(), "线路查询");
		final ItemTab itemTab3 = new ItemTab(getActivity(), "站点查询");
		itemTab1.setIcon(R.drawable.tab_route_h, R.drawable.tab_h);
		itemTab2.setIcon(R.drawable.tab_line_n, R.drawable.tab_n);
		itemTab3.setIcon(R.drawable.tab_station_n, R.drawable.tab_n);

		mTabHost.addTab(mTabHost.newTabSpec("route").setIndicator(itemTab1.tabIndicator).setContent(R.id.fragment_search_route));
		mTabHost.addTab(mTabHost.newTabSpec("line").setIndicator(itemTab2.tabIndicator).setContent(R.id.fragment_search_line));
		mTabHost.addTab(mTabHost.newTabSpec("station").setIndicator(itemTab3.tabIndicator).setContent(R.id.fragment_search_station));

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Each branch sets all three tabs, the chosen one with its _h drawables and the
				// others with _n, so no earlier highlight is left behind.
				if(tabId.equals("route")) {
					itemTab1.setIcon(R.drawable.tab_route_h, R.drawable.tab_h);
					itemTab2.setIcon(R.drawable.tab_line_n, R.drawable.tab_n);
					itemTab3.setIcon(R.drawable.tab_station_n, R.drawable.tab_n);
				} else if(tabId.equals("line")){
					itemTab1.setIcon(R.drawable.tab_route_n, R.drawable.tab_n);
					itemTab2.setIcon(R.drawable.tab_line_h, R.drawable.tab_h);
					itemTab3.setIcon(R.drawable.tab_station_n, R.drawable.tab_n);
				} else if(tabId.equals("station")){
					itemTab1.setIcon(R.drawable.tab_route_n, R.drawable.tab_n);
					itemTab2.setIcon(R.drawable.tab_line_n, R.drawable.tab_n);
					itemTab3.setIcon(R.drawable.tab_station_h, R.drawable.tab_h);
				}

			}
		});

		// JavaScript is on, and the page is laid out in a single column with zoom allowed but no
		// on-screen zoom controls.
		adView = (WebView) view.findViewById(R.id.webView1);
		adView.getSettings().setBuiltInZoomControls(false);
		adView.getSettings().setJavaScriptEnabled(true);
		adView.getSettings().setSupportZoom(true);
		adView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		WebSettings webSettings = adView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// The Handler is created on the thread running onViewCreated, the main thread, so the load
		// runs there 2000 ms later with whatever MyApplication.adurl holds at that moment.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				adView.loadUrl(MyApplication.adurl);
			}
		}, 2000);
	}

	/**
	 * Needs onViewCreated to have run, since the three fields are set there and are null before.
	 */
	public void refresh() {

		routeFragment.onResume();
		lineFragment.onResume();
		stationFragment.onResume();

	}

}
