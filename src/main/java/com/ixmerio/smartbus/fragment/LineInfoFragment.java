/*
 * Shows one direction of a bus line as a horizontal strip of station rows, lets the user pick a
 * target station, and stores an arrival-notification record in MyApplication when the top toggle
 * is on. onViewCreated only wires the buttons and caches views. The host must set lineDetail,
 * lineName, stationName and type, then call init() once the view exists, because init reads
 * getView() and the cached TextViews. The per-station toggles keep selectPosition, stationName and
 * stationId in step, and setBusPosition and hideBus move or hide the bus marker over that strip.
 */
package com.ixmerio.smartbus.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmerio.oxygen.base.OFFragment;
import com.ixmerio.oxygen.util.Utils;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.LineInfoActivity;
import com.ixmerio.smartbus.activity.LineOnMapActivity;
import com.ixmerio.smartbus.data.net.ResponseLineDetail;
import com.ixmerio.smartbus.data.system.NotificationInfo;

import java.util.ArrayList;

public class LineInfoFragment extends OFFragment {
	/**
	 * Must be set before init(). Its station rows are read as [0] station id, [1] station name and
	 * [2] an index string parsed to Integer.
	 */
	public ResponseLineDetail lineDetail;
	public String lineName = "";
	public String stationName = "";
	public String stationId = "";
	public String startStation_endStation = "";
	public int type = 1;// 1:上行。2:下行
	/**
	 * Station rows of the chosen direction, assigned in init().
	 */
	private ArrayList<ArrayList<String>> stationList = null;
	/**
	 * Parsed third column of every station row, passed by reference into each NotificationInfo.
	 */
	public ArrayList<Integer> indexList = null;
	/**
	 * Index into stationList of the target station; it is also the base of the row tag (100 +
	 * index) used to find that row in container.
	 */
	private int selectPosition = 0;
	TextView tv_start_end_station;
	TextView tv_start_end_time;
	HorizontalScrollView scrollView;
	LinearLayout container;
	RelativeLayout road;
	ImageView busView;
	TextView busViewPlate;

	public LineInfoFragment() {
		super();
		// Retaining the instance keeps lineDetail, the selection and the public fields across
		// activity recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout v = (LinearLayout) inflater.inflate(
				R.layout.fragment_line_detail, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Switches the arrival notification on or off for the current selection.
		ToggleButton toggleButton = (ToggleButton) view
				.findViewById(R.id.toggleButton1);
		toggleButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Builds a fresh NotificationInfo from the current fields, so the stored
						// record reflects selectPosition at this moment.
						if (isChecked) {
							NotificationInfo info = new NotificationInfo();
							info.lineName = lineName;
							info.stationName = stationName;
							info.stationId = stationId;
							info.type = type;
							info.serviceUrl = MyApplication.getCityInfo().serviceUrl;
							info.alive = true;
							info.indexList = indexList;
							info.stationIndex = selectPosition;

							MyApplication.setNotificationInfo(info);
						} else {
							// Marks the stored record not alive instead of replacing it, so its
							// other fields stay as they were.
							NotificationInfo info = MyApplication
									.getNotificationInfo();
							info.alive = false;
							MyApplication.setNotificationInfo(info);

						}

					}
				});

		Button btn = (Button) view.findViewById(R.id.mapBtn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the line and direction are passed; the map screen receives no station.
				Intent i = new Intent(getActivity(), LineOnMapActivity.class);
				i.putExtra("lineName", lineName);
				i.putExtra("type", type);
				startActivity(i);

			}
		});
		tv_start_end_station=(TextView) view
				.findViewById(R.id.start_end_station);
		tv_start_end_time=(TextView) view.findViewById(R.id.start_end_time);
		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.horizontalScrollView1);
		road=(RelativeLayout) view.findViewById(R.id.road);
		busView=(ImageView) view.findViewById(R.id.bus);
		busViewPlate=(TextView) view.findViewById(R.id.plate);
		
	}

	/**
	 * Requires lineDetail and a created view. container is never cleared here, so a second call
	 * appends a second set of rows.
	 */
	public void init() {
		View view = getView();
		if (type == 1) {
			// 上行
			stationList = lineDetail.result.upLineStationList;
			// startendTime holds comma-separated entries: the first is for type 1 and the second
			// for any other type.
			tv_start_end_time.setText("首末班：" + lineDetail.result.startendTime.split(",")[0]);
		} else {
			stationList = lineDetail.result.downLineStationList;
			tv_start_end_time.setText("首末班：" + lineDetail.result.startendTime.split(",")[1]);
		}
		// Header text is the first and last station names joined with "--", so stationList must
		// not be empty.
		startStation_endStation = stationList.get(0).get(1) + "--"
				+ stationList.get(stationList.size() - 1).get(1);
		tv_start_end_station
				.setText(startStation_endStation);

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		container=(LinearLayout) view.findViewById(R.id.container);
		indexList=new ArrayList<Integer>();
		// First pass: finds the row whose name equals stationName, where a later match overwrites
		// an earlier one, and parses every index. If no name matches, selectPosition keeps its
		// previous value (0 on first use).
		for (int i = 0; i < stationList.size(); i++) {
			if (stationName.equals(stationList.get(i).get(1))) {
				selectPosition = i;
				stationId=stationList.get(i).get(0);
			}
			String strIndex=stationList.get(i).get(2);
			// A missing index stops init at once and shows the maintenance dialog, leaving the
			// strip unbuilt and indexList partly filled.
			if (strIndex == null) {
				showDialog();
				return;
			}
			indexList.add(Integer.valueOf(strIndex));

		}
		Log.e("stationName==", stationName + " i=" + selectPosition);

		final ToggleButton toggleButton = (ToggleButton) view
				.findViewById(R.id.toggleButton1);

		for (int i = 0; i < stationList.size(); i++) {
			LinearLayout convertView = (LinearLayout) inflater.inflate(
					R.layout.line_station, null);
			// Row tag 100 + i and toggle tag i let the listeners map between a toggle and its row
			// via findViewWithTag. The offset keeps row tags distinct from toggle tags inside
			// container.
			convertView.setTag(100 + i);
			container.addView(convertView);
			
			ToggleButton tb = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			tb.setTag(i);
			tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Acts only when a different station becomes checked. Unchecking, or
					// re-checking the selected row, does nothing.
					if (isChecked&&selectPosition!=((Integer)buttonView.getTag()).intValue()) {

						LinearLayout convertView = (LinearLayout) container
								.findViewWithTag(selectPosition + 100);
						TextView tv_station = (TextView) convertView
								.findViewById(R.id.stationName);
						tv_station.setTextColor(Color.DKGRAY);
						ToggleButton tb = (ToggleButton) convertView
								.findViewById(R.id.toggleButton1);
						// Unchecking the old row re-enters this listener with isChecked false,
						// which returns without effect.
						tb.setChecked(false);
						
						selectPosition = (Integer) buttonView.getTag();
						convertView = (LinearLayout) container
								.findViewWithTag(selectPosition + 100);
						tv_station = (TextView) convertView
								.findViewById(R.id.stationName);
						tv_station.setTextColor(0xFF2C8CE1);
						
						stationName = tv_station
								.getText().toString();
						stationId=stationList.get(selectPosition).get(0);
						
						// Re-stores the record only while the notification toggle is on, so the
						// stored target follows the new selection.
						if (toggleButton.isChecked()) {
							NotificationInfo info = new NotificationInfo();
							info.lineName = lineName;
							info.stationName = stationName;
							info.stationId = stationId;
							info.type = type;
							info.serviceUrl = MyApplication.getCityInfo().serviceUrl;
							info.alive = true;
							info.indexList = indexList;
							info.stationIndex = selectPosition;

							MyApplication.setNotificationInfo(info);

						}
						LineInfoActivity lineInfoActivity=(LineInfoActivity) getActivity();
						
						//刚刚切换站位目标,重新读取公交距离当前站信息
						lineInfoActivity.getBusPosition();
					}

				}
			});
			TextView tv_station = (TextView) convertView
					.findViewById(R.id.stationName);
			tv_station.setText(stationList.get(i).get(1));
			// The selected row is checked after its listener is attached; because selectPosition
			// already equals i, that listener ignores the change.
			if (selectPosition == i) {
				tb.setChecked(true);
				tv_station.setTextColor(0xFF2C8CE1);
				stationName = tv_station.getText().toString();
				stationId=stationList.get(i).get(0);

			} else {
				tv_station.setTextColor(Color.DKGRAY);
			}

		}
		
		// Each row counts as 60dp wide, and the offset centres the selected row. For example,
		// selectPosition 5 at 3 px per dp gives 900 px, minus half of a 1080 px view gives 360. A
		// negative result is clamped to 0.
		int unitWidth=Utils.dip2px(getActivity(), 60);
		int x =selectPosition*unitWidth;
		x-=scrollView.getWidth()/2;
		if(x<0)x=0;
		final int scrollX = x;
		// The scroll is posted 100 ms later so that the rows just added have been laid out first.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollView.scrollTo(scrollX, 0);
				
			}
		}, 100);
		// The bus marker starts hidden with an empty label until setBusPosition is called.
		hideBus("");
		
	
		
	}

	/**
	 * The dialog's only button finishes the host activity.
	 */
	public void showDialog() {
		AlertDialog ad = new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("加载失败")
				.setMessage("该线路电子站牌数据正在维护，无法访问")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						getActivity().finish();
					}
				}).create();

		ad.show();

	}

	
	/**
	 * x is a position counted in 60dp station rows, and fractional values fall between stations.
	 * The 20dp marker sits at 60*x+20 dp from the left; for example, x 2.5 gives 170dp. The method
	 * does nothing once the fragment is detached and getActivity() returns null.
	 */
	public void setBusPosition(float x,String plate,String dist){
		Context c=getActivity();
		if(c!=null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					Utils.dip2px(c,20),Utils.dip2px(c,20));
			lp.topMargin=Utils.dip2px(c,2);
			lp.leftMargin=Utils.dip2px(c,60*x+20);
			busView.setLayoutParams(lp);
			busView.setVisibility(View.VISIBLE);
			busViewPlate.setText("所选站即将来车:"+plate+"  距离："+dist);
			
		}
	}
	
	/**
	 * INVISIBLE keeps the marker's layout space. init passes an empty label.
	 */
	public void hideBus(String s){
		busView.setVisibility(View.INVISIBLE);
		busViewPlate.setText(s);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
