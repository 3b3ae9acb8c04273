/*
 * Shows bicycle rental points in two lists that share one row layout: a nearby list filled when
 * the view is created and a keyword-result list filled as the user types. Both lists are loaded
 * through startNetwork with a request from PackageData.getBicycleRental and the current
 * MyApplication coordinates, the nearby one with an empty keyword. The thread name given to each
 * request, ResponseBicycleRental1 or ResponseBicycleRental2, is what networkSuccess and
 * networkError use to route the reply. Parsed rows go into nearPoiData or resultPoiData, which the
 * adapters read, and the raw responses are kept so the map button can pass the visible list on as
 * JSON.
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
import com.ixmerio.smartbus.data.net.ResponseBicycleRental;

import java.util.ArrayList;

public class BikeFragment extends OFFragment {
	OFEditText editText;
	LayoutInflater inflater;
	ListView listNear;
	OFFootView nearFootView;//底部View
	NearListAdapter nearAdapter;//附近的数据Adapter

	ListView listResult;
	OFFootView resultFootView;//关键字搜索的底部View
	ResultListAdapter resultAdapter;

	/**
	 * Last reply for each list, stored even when it carries an error, so the map button must check
	 * it before serializing.
	 */
	ResponseBicycleRental responseBikeNear;
	ResponseBicycleRental responseBikeKey;

	/**
	 * Keyword of the most recent doSearch, reused by the result footer's retry button.
	 */
	String searchKey="";
	ArrayList<PoiInfo> nearPoiData = new ArrayList<PoiInfo>();//附近的租赁点
	ArrayList<PoiInfo> resultPoiData = new ArrayList<PoiInfo>();
	String poiName="";

	/**
	 * Switched by the search box listener; it decides which stored response the map button sends.
	 */
	int nowType=0;//0是附近，1是关键字搜索 目前页面标号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_poilist, container, false);
		return rl;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		OFNavigationBar nav=(OFNavigationBar)view.findViewById(R.id.oFNavigationBar1);
		nav.setTitle("自行车租赁点");
		nav.setLeftBtnOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(View v) {
				HomeActivity home=(HomeActivity)getActivity();
				home.showMenu();				
			}
		});
		nav.setRightBtnText(" 地图 ");
		nav.setRightBtnOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String json="";
				if(nowType==0){
					// Nothing is opened while the request is pending, after a failure or when no
					// rows came back; result is checked before its list is read.
					if(responseBikeNear==null || responseBikeNear.result==null || responseBikeNear.result.list.data.size()==0){
						return;
					}else{
						json=JsonUtil.getJsonFromObject(responseBikeNear);
					}
				}else{
					if(responseBikeKey==null || responseBikeKey.result==null || responseBikeKey.result.list.data.size()==0){
						return;
					}else{
						json=JsonUtil.getJsonFromObject(responseBikeKey);
					}
				}
				Intent it=new Intent(getActivity(),PoiListOnMapActivity.class);
				it.putExtra("name", "附近自行车租赁点");
				it.putExtra("list", json);
				it.putExtra("type", "bike");
				startActivity(it);
			}
		});
		editText=(OFEditText)view.findViewById(R.id.oFEditText1);
		editText.setHint("输入关键字搜索");
		editText.setLableIcon(R.drawable.of_icon_search);

		editText.setListener(new OFEditText.OFTextWatcherListener() {
			@Override   
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}   
			@Override
			public void afterTextChanged(Editable s) {
				String keyword=s.toString();
				// A non-empty box starts a new keyword request on every edit, while clearing it
				// only switches back to the nearby list, whose rows stay loaded.
				if(keyword.length()>0){
					nowType=1;
					listNear.setVisibility(View.GONE);
					listResult.setVisibility(View.VISIBLE);
					doSearch(keyword);
				}else{
					nowType=0;
					listNear.setVisibility(View.VISIBLE);
					listResult.setVisibility(View.GONE);
				}
			}
		});
		////////附近的搜索
		listNear=(ListView)view.findViewById(R.id.listNear);
		nearFootView=new OFFootView(getActivity());
		// The footer is added as a selectable item, so a tap on it arrives with a position equal
		// to the data size; getItem returns null there and the click is ignored.
		listNear.addFooterView(nearFootView, null, true);
		nearAdapter=new NearListAdapter(getActivity());
		listNear.setAdapter(nearAdapter);
		listNear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PoiInfo poi=nearAdapter.getItem(position);
				if(poi!=null){
					Intent intent=new Intent(getActivity(),PoiOnMapActivity.class);
					intent.putExtra("titleId", poi.titleId);
					intent.putExtra("title", poi.title);
					intent.putExtra("lat", poi.lat);
					intent.putExtra("lng", poi.lng);
					intent.putExtra("other", poi.other);
					intent.putExtra("address", poi.address);
					startActivity(intent);
				}
			}
		});
		//重新显示
		Button nearRetry=nearFootView.getRefreshButton();
		nearRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nearSearch();
			}
		});
		// The first nearby request starts here, after nearFootView and nearAdapter exist, since
		// nearSearch touches both; it uses only the nearby views, so listResult need not be set up
		// yet.
		nearSearch();
		//////关键字搜索的列表
		listResult=(ListView)view.findViewById(R.id.listResult);
		resultFootView=new OFFootView(getActivity());
		listResult.addFooterView(resultFootView, null, true);
		resultAdapter=new ResultListAdapter(getActivity());
		listResult.setAdapter(resultAdapter);
		listResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PoiInfo poi=resultAdapter.getItem(position);
				if(poi!=null){
					Intent intent=new Intent(getActivity(),PoiOnMapActivity.class);
					intent.putExtra("titleId", poi.titleId);
					intent.putExtra("title", poi.title);
					intent.putExtra("lat", poi.lat);
					intent.putExtra("lng", poi.lng);
					intent.putExtra("other", poi.other);
					intent.putExtra("address", poi.address);
					startActivity(intent);
				}
			}
		});
		//重新显示
		Button resultRetry=resultFootView.getRefreshButton();
		resultRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retries with the last keyword sent, not with the box's current text.
				doSearch(searchKey);
			}
		});
	}

	/**
	 * 搜索的方法
	 * @param name 关键字
	 */
	public void doSearch(String name){
		// Clears the old results and shows the progress footer before the request, so the reply's
		// rows are appended to an empty list.
		searchKey=name;
		resultFootView.showGetingProgress();
		resultPoiData.clear();
		resultAdapter.notifyDataSetChanged();
		String data=PackageData.getBicycleRental(name, MyApplication.lat+"", MyApplication.lng+"");
		startNetwork(data, ResponseBicycleRental.class, "ResponseBicycleRental2");
	}
	//附近的搜索
	public void nearSearch(){
		nearFootView.showGetingProgress();
		nearPoiData.clear();
		nearAdapter.notifyDataSetChanged();
		// The empty keyword is the only difference from doSearch's request; the thread name
		// differs so the reply reaches the nearby branch.
		String data=PackageData.getBicycleRental("", MyApplication.lat+"", MyApplication.lng+"");
		startNetwork(data, ResponseBicycleRental.class, "ResponseBicycleRental1");
	}

	private class ResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public ResultListAdapter(Context context){
			this.inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return resultPoiData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			// A position past the data, such as the footer row, yields null rather than an
			// exception.
			return position>=resultPoiData.size()?null:resultPoiData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, and every text is reset on each call, so a
			// reused row never keeps an earlier point's values.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.row_poi, null);
			}
			TextView tv_name=(TextView)convertView.findViewById(R.id.name);
			TextView tv_distance=(TextView)convertView.findViewById(R.id.distance);
			TextView tv_other=(TextView)convertView.findViewById(R.id.other);
			tv_other.setVisibility(View.VISIBLE);

			PoiInfo poi=getItem(position);
			tv_name.setText(poi.title);
			tv_distance.setText(poi.distance);
			tv_other.setText(poi.other);
			return convertView;
		}
	}

	/**
	 * Same as ResultListAdapter, but it reads nearPoiData.
	 */
	private class NearListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public NearListAdapter(Context context){
			this.inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return nearPoiData.size();
		}

		@Override
		public PoiInfo getItem(int position) {
			return position>=nearPoiData.size()?null:nearPoiData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=inflater.inflate(R.layout.row_poi, null);
			}
			TextView tv_name=(TextView)convertView.findViewById(R.id.name);
			TextView tv_distance=(TextView)convertView.findViewById(R.id.distance);
			TextView tv_other=(TextView)convertView.findViewById(R.id.other);
			tv_other.setVisibility(View.VISIBLE);

			PoiInfo poi=getItem(position);
			tv_name.setText(poi.title);
			tv_distance.setText(poi.distance);
			tv_other.setText(poi.other);
			return convertView;
		}
	}

	/**
	 * One parsed row, holding the values the detail map activity receives as extras; distance
	 * stays the server's string.
	 */
	public class PoiInfo{
		String titleId;
		String title;
		String address;
		String distance;
		String other;
		double lat;
		double lng;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void networkSuccess(NetworkMessage message) {
		// The cast relies on every request being started with ResponseBicycleRental.class; a null
		// obj is handled below as an error with an empty message.
		ResponseBicycleRental rc=(ResponseBicycleRental)message.obj;
		// Any thread name other than the nearby one is handled as a keyword reply.
		if(message.netWorkThread.getName().equals("ResponseBicycleRental1")){
			//附近的搜索
			responseBikeNear=rc;
			// The response was stored above before this check, so the map button can see an
			// errored reply and relies on its own null checks.
			if(rc==null || rc.error!=null){
				nearFootView.showRefreshButton(rc==null?"":rc.error.message);
				return;
			}
			// Rows are appended without clearing here; nearSearch is the step that empties the
			// list before each request.
			ArrayList<ArrayList<String>> data=rc.result.list.data;
			if(data.size()==0){
				nearFootView.showGetFinishText("未找到符合条件的数据");
			}else{
				// Each row is a list of strings read by position: 0 id, 1 name, 2 address, 3 bikes
				// to borrow, 4 free docks, 6 and 7 latitude and longitude, 8 distance; index 5 is
				// not read. A row needs at least nine entries and parseable numbers at 6 and 7.
				for(int i=0;i<data.size();i++){
					ArrayList<String> item=data.get(i);
					PoiInfo poi=new PoiInfo();
					poi.titleId=item.get(0);//站点dm
					poi.title=item.get(1);//站点
					poi.address=item.get(2);//站点其他信息          
					String riding="可借车数"+item.get(3);
					String parking="可停车位"+item.get(4);
					// With "3" at index 3 and "7" at index 4, other reads 可借车数3      可停车位7, which
					// the row shows in its third text view.
					poi.other=riding+"      "+parking;
					poi.lat=Double.parseDouble(item.get(6));
					poi.lng=Double.parseDouble(item.get(7));
					poi.distance=item.get(8);
					nearPoiData.add(poi);
				}
				nearAdapter.notifyDataSetChanged();
				nearFootView.showGetFinishText("已查询到所有数据");
			}
		}else{
			responseBikeKey=rc;
			if(rc==null || rc.error!=null){
				resultFootView.showRefreshButton(rc==null?"":rc.error.message);
				return;
			}
			// Same parsing as the nearby branch, but into resultPoiData.
			ArrayList<ArrayList<String>> data=rc.result.list.data;
			if(data.size()==0){
				resultFootView.showGetFinishText("未找到符合条件的数据");
			}else{
				for(int i=0;i<data.size();i++){
					ArrayList<String> item=data.get(i);
					PoiInfo poi=new PoiInfo();
					poi.titleId=item.get(0);//站点dm
					poi.title=item.get(1);//站点
					poi.address=item.get(2);//站点其他信息          
					String riding="可借车数"+item.get(3);
					String parking="可停车位"+item.get(4);
					poi.other=riding+"      "+parking;
					poi.lat=Double.parseDouble(item.get(6));
					poi.lng=Double.parseDouble(item.get(7));
					poi.distance=item.get(8);
					resultPoiData.add(poi);
				}
				resultAdapter.notifyDataSetChanged();
				resultFootView.showGetFinishText("已查询到所有数据");
			}
		}
	}
	/**
	 * A failure on any thread but the nearby one is treated as a keyword search failure.
	 */
	@Override
	public void networkError(NetworkMessage message) {
		// The error shows on the footer of the list whose request failed.
		(message.netWorkThread.getName().equals("ResponseBicycleRental1")?nearFootView:resultFootView).showRefreshButton(message.error);
	}
}
