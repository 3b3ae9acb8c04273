/*
 * Loads the list of service cities over the network when the screen is created and shows each
 * city's name in a list. A footer below the list shows loading progress and, on failure, a retry
 * button. startNetwork from the base activity reports back through networkSuccess or networkError.
 * On success, each row of strings becomes a CityInfo appended to cityData, which the adapter reads
 * directly.
 */
package com.ixmerio.smartbus.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmerio.oxygen.AppData;
import com.ixmerio.oxygen.base.OFActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.view.OFFootView;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseGetCityList;
import com.ixmerio.smartbus.data.system.CityInfo;

import java.util.ArrayList;

/**
 * Screen for picking the service city. A pick stores the city, broadcasts
 * "com.ixmerio.smartbus.changeCity" and closes. With firstLoad the user cannot leave by the back
 * arrow.
 */
public class CityActivity extends OFActivity {

	ListView listResult;
	ResultListAdapter cityAdapter;
	OFFootView footView;
	/**
	 * Backing list for cityAdapter; it grows only in networkSuccess.
	 */
	ArrayList<CityInfo> cityData=new ArrayList<CityInfo>();
	boolean firstLoad;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		// Defaults to false when the caller passes no "firstLoad" extra.
		firstLoad=getIntent().getBooleanExtra("firstLoad", false);
		
		OFNavigationBar nav = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		nav.setTitle("选择提供服务城市");
		nav.setLeftBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(firstLoad){
			// INVISIBLE hides the back arrow but keeps its space in the bar.
			nav.setLeftBtnVisible(View.INVISIBLE);
		}else{
			nav.setLeftBtnVisible(View.VISIBLE);
		}
		
		listResult = (ListView) findViewById(R.id.listResult);
		footView = new OFFootView(this);
		Button reTry = footView.getRefreshButton();
		reTry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCity();
			}
		});
		// The footer is added before setAdapter, which older platform versions require for
		// footers.
		listResult.addFooterView(footView, null, true);
		cityAdapter = new ResultListAdapter(this);
		listResult.setAdapter(cityAdapter);

		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// The footer sits at position cityData.size(), so getItem returns null for it and
				// tapping the footer does nothing. For example, with 3 cities the footer is
				// position 3.
				CityInfo info = cityAdapter.getItem(position);
				if(info!=null){
					// The service URL and city are stored before the broadcast is sent, so a
					// receiver that reads them gets the new city.
					AppData.service_url=info.serviceUrl;
					MyApplication.setCityInfo(info);
					Intent intent = new Intent(MyApplication.ACTION_CHANGECITY);
					sendBroadcast(intent);
					finish();
				}
			}
		});
		
		// cityData starts empty in every new instance, so this fetch runs on each creation.
		if(cityData.size()==0){
			getCity();
			Log.e("getCity", "start");
		}
	}

	public void getCity(){
		// The third argument is the request name that the response is tagged with.
		startNetwork(PackageData.getCityList(),ResponseGetCityList.class,"ResponseGetCityList");
		footView.showGetingProgress();
	}
	
	@Override
	public void networkSuccess(NetworkMessage message) {
		ResponseGetCityList obj = (ResponseGetCityList)message.obj;
		// A null response and an error response are treated the same: the footer switches to the
		// retry button.
		if(obj==null || obj.error!=null){
			footView.showRefreshButton("获取失败，重新获取城市");
			return;
		}
		// Each row holds name, number and service URL at indexes 0, 1 and 2. Rows are appended to
		// whatever cityData already holds.
		ArrayList<ArrayList<String>> data = obj.result.list.data;// 返回结果
		for(int i=0;i<data.size();i++){
			ArrayList<String> item = data.get(i);
			CityInfo info= new CityInfo();
			info.cityName=item.get(0);
			info.cityNumber=item.get(1);
			info.serviceUrl=item.get(2);
			cityData.add(info);
		}
		cityAdapter.notifyDataSetChanged();
		footView.showGetFinishText("");
	}

	@Override
	public void networkError(NetworkMessage message) {
		footView.showRefreshButton("获取失败，重新获取城市");
	}
	
	@Override
	public void onBackPressed() {
		// During a first load, back opens a prompt instead of closing. "确定" only dismisses the
		// prompt, while "退出" closes this screen and also HomeActivity through its static instance.
		if(firstLoad){
			AlertDialog ad = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage("您没有选择城市，无法使用服务，请选择城市")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	dialog.dismiss();
		                }
		            })
		            .setNegativeButton("退出", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which){
		                	finish();
		                	HomeActivity.instance.finish();
		                }
		            })
					.create();
			ad.show();	
		}else{
			super.onBackPressed();
		}
	}
	
	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ResultListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		public int getCount() {
			// Excludes the footer; ListView adds the footer around this adapter itself.
			return cityData.size();
		}
		public CityInfo getItem(int position) {
			return position>=cityData.size()?null:cityData.get(position);
		}
		public long getItemId(int position) {return position;}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and only its name text is overwritten.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_search, null);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.name);
			CityInfo info=getItem(position);
			tv_name.setText(info.cityName);
		
			return convertView;
		}
	}
}
