/*
 * Settings screen that reads the shared city, SystemInfo and NotificationInfo objects through
 * MyApplication's static getters and shows them in text views. Each of the first three rows opens
 * a single-choice dialog, which stores the picked index back into SystemInfo and saves it with
 * setSystemInfo. The fourth row starts CityActivity. onResume re-reads the city and notification,
 * so the views must already be bound in onViewCreated before it runs.
 */
package com.ixmerio.smartbus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixmerio.oxygen.base.OFFragment;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.activity.CityActivity;
import com.ixmerio.smartbus.activity.HomeActivity;
import com.ixmerio.smartbus.data.system.NotificationInfo;
import com.ixmerio.smartbus.data.system.SystemInfo;

/**
 * 系统菜单
 * 
 */
public class SystemFragment extends OFFragment {

	ToggleButton toggleButton;
	TableRow row1, row2, row3, row4;
	TextView tv_interval, tv_warnType, tv_station, tv_city;
	TextView tv_lineName, tv_stationName;
	/**
	 * SystemInfo keeps each choice as an index into these arrays, so their order must match the
	 * stored values; for example interval 1 displays the second entry.
	 */
	String setInterval[] = { "15秒", "30秒", "45秒", "60秒" };
	String setWarnType[] = { "提示音", "震动"};
	String setStation[] = {"1站", "2站", "3站"};
	final int requestCode = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_system, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		
		OFNavigationBar nav=(OFNavigationBar)view.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("更多");
		// The cast assumes the host activity is a HomeActivity; any other host throws
		// ClassCastException.
		nav.setLeftBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeActivity)getActivity()).showMenu();
				
			}
		});
		
		row1=(TableRow)view.findViewById(R.id.tableRow1);
		row2=(TableRow)view.findViewById(R.id.tableRow2);
		row3=(TableRow)view.findViewById(R.id.tableRow3);
		row4=(TableRow)view.findViewById(R.id.tableRow4);
		// Rows 1 to 3 map to dialog types 0, 1 and 2, which select both the list shown and the
		// SystemInfo field written.
		row1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(0);
				
			}
		});
		
		row2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);
				
			}
		});
		
		row3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(2);
				
			}
		});
		
		row4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),CityActivity.class);
				startActivity(i);
				
			}
		});
		
		tv_interval=(TextView)view.findViewById(R.id.interval);
		tv_warnType=(TextView)view.findViewById(R.id.type);
		tv_station=(TextView)view.findViewById(R.id.station);
		tv_city=(TextView)view.findViewById(R.id.city);
		
		if(MyApplication.getCityInfo()!=null){
			tv_city.setText(MyApplication.getCityInfo().cityName);
		}
		
		// The stored indices are used directly, so a value outside an array's bounds throws
		// ArrayIndexOutOfBoundsException here.
		if(MyApplication.getSystemInfo()!=null){
			SystemInfo info = MyApplication.getSystemInfo();
			tv_interval.setText(setInterval[info.interval]);
			tv_warnType.setText(setWarnType[info.warn]);
			tv_station.setText(setStation[info.station]);
		}
		
		
		tv_lineName=(TextView)view.findViewById(R.id.lineName);
		tv_stationName=(TextView)view.findViewById(R.id.stationName);
		
		
		NotificationInfo notificationInfo = MyApplication.getNotificationInfo();
		toggleButton = (ToggleButton)view.findViewById(R.id.toggleButton1);
		// The listener is attached before onResume calls setChecked, so that programmatic check
		// also runs it and writes alive=true back through setNotificationInfo.
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					NotificationInfo info = MyApplication.getNotificationInfo();
					info.alive=true;
					MyApplication.setNotificationInfo(info);					
				} else {
					NotificationInfo info = MyApplication.getNotificationInfo();
					info.alive=false;
					MyApplication.setNotificationInfo(info);
				}
			}
		});
		// The toggle is only usable when a notification exists, because its listener dereferences
		// getNotificationInfo() without a null check.
		if (notificationInfo != null) {
			tv_lineName.setText(notificationInfo.lineName);
			tv_stationName.setText(notificationInfo.stationName);
			toggleButton.setEnabled(true);
		}else{
			toggleButton.setEnabled(false);
		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(MyApplication.getCityInfo()!=null){
			tv_city.setText(MyApplication.getCityInfo().cityName);
		}
		
		NotificationInfo notificationInfo = MyApplication.getNotificationInfo();
		// Only an alive notification updates the views and checks the toggle; otherwise the toggle
		// keeps its current state and is never unchecked here.
		if(notificationInfo!=null&&notificationInfo.alive){
			tv_lineName.setText(notificationInfo.lineName);
			tv_stationName.setText(notificationInfo.stationName);
			toggleButton.setChecked(true);
		}
	}
	
	
	/**
	 * Builds and shows a dialog for one setting, pre-selecting the stored index, and applies the
	 * choice as soon as an item is tapped.
	 */
	private void showDialog(int type) {
		int temp = type;
		
		String array[];
		String title;
		int checked;
		// Type 0 shows intervals and 1 shows warn types. Any other value shows the station list.
		// The stored choice is marked.
		if (type==0){
			array=setInterval;
			title="刷新时间间隔";
			checked=MyApplication.getSystemInfo().interval;
		}else if(type==1){
			array=setWarnType;
			title="提醒类型";
			checked=MyApplication.getSystemInfo().warn;
		}else{
			array=setStation;
			title="到站提醒";
			checked=MyApplication.getSystemInfo().station;
		}
		
		// The inner listener reads the chosen array through this final reference, and indexes it
		// with the position of the tapped item.
		final String ss[]=array;
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(title)
				.setSingleChoiceItems(array, checked,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SystemInfo info = MyApplication.getSystemInfo();
								// Only types 0 to 2 update a field. For example, tapping the third
								// item in the station dialog sets station to 2 and shows the third
								// label.
								if (temp==0) {
									tv_interval.setText(ss[whichButton]);
									info.interval=whichButton;
								} else if (temp==1) {
									tv_warnType.setText(ss[whichButton]);
									info.warn=whichButton;
								}else if (temp==2) {
									tv_station.setText(ss[whichButton]);
									info.station=whichButton;
								}
								// The whole SystemInfo object is written back after a single field
								// changes. Dismissing on the first tap means the dialog needs no
								// confirm button.
								MyApplication.setSystemInfo(info);
								dialog.dismiss();
							}
						}).create();
		ad.show();

	}
}
