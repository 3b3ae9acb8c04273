/*
 * Shows a bus line's two directions as tabs, each backed by a LineInfoFragment, and repeatedly
 * asks where the next bus is relative to a chosen station. onCreate requests the line detail. On
 * success, initInfo builds the tabs, picks the starting direction from the intent extras, and
 * starts RefreshThread, which calls getBusPosition about every 15 seconds while the screen is
 * resumed. Arrival replies return to networkSuccess, which reads the direction type back out of
 * the request's JSON and hands it to setBusInfo to draw the bus on that direction's fragment.
 * currentLineInfoFragment is shared by the tab listener, the favourite button and the polling
 * thread.
 */
package com.ixmerio.smartbus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.ixmerio.oxygen.base.OFFragmentActivity;
import com.ixmerio.oxygen.net.NetworkMessage;
import com.ixmerio.oxygen.util.CheckUtil;
import com.ixmerio.oxygen.view.OFHud;
import com.ixmerio.oxygen.view.OFNavigationBar;
import com.ixmerio.smartbus.ItemTab;
import com.ixmerio.smartbus.MyApplication;
import com.ixmerio.smartbus.R;
import com.ixmerio.smartbus.data.FavLineInfo;
import com.ixmerio.smartbus.data.net.PackageData;
import com.ixmerio.smartbus.data.net.ResponseArriveInfo;
import com.ixmerio.smartbus.data.net.ResponseLineDetail;
import com.ixmerio.smartbus.fragment.LineInfoFragment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LineInfoActivity extends OFFragmentActivity {

	/**
	 * The three fields below come from intent extras and are null when an extra is missing.
	 */
	public String lineName="";
	public String stationName="";
	public String startStation_endStation="";
	
	//上行则type使用1,下行则type使用2
	
	ResponseLineDetail  lineDetail;
	/**
	 * Latest successful arrival reply; setBusInfo reads it.
	 */
	ResponseArriveInfo arrvieInfo;

	TabHost tabHost;
	private LineInfoFragment upLineFragment;
	private LineInfoFragment downLineFragment;
	private LineInfoFragment currentLineInfoFragment;
	OFHud hud;
	
	/**
	 * Created with the activity but started only after the line detail loads; go and pause only
	 * flip flags.
	 */
	RefreshThread refreshThread=new RefreshThread();
	/**
	 * Created on the main thread, so a message sent from the refresh thread shows the hud on the
	 * UI thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(hud!=null){
				hud.show();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lineinfo);
		
		Intent intent=getIntent();
		lineName=intent.getStringExtra("lineName");
		stationName=intent.getStringExtra("stationName");
		startStation_endStation=intent.getStringExtra("startStation_endStation");
		
		OFNavigationBar nav = (OFNavigationBar) findViewById(R.id.oFNavigationBar1);
		nav.setTitle(lineName);
		nav.setLeftBtnOnClickListener(new View.OnClickListener(){  
	        public void onClick(View v) { 
	        	finish();
	        } 
		});
		
		nav.setRightBtnText(" 收藏 ");
		nav.setRightBtnOnClickListener(new View.OnClickListener(){  
	        public void onClick(View v) { 
	        	// No direction is chosen before the detail loads, or when neither direction matches.
	        	if(currentLineInfoFragment==null) return;
	        	FavLineInfo info=new FavLineInfo();
	        	info.lineName=lineName;
	        	info.stationName=currentLineInfoFragment.stationName;
	        	info.startStation_endStation=currentLineInfoFragment.startStation_endStation;
	        	
	        	// Duplicates are judged by the favourites list's contains. New entries go to the
	        	// front and are saved at once.
	        	if(MyApplication.getFavLineData().contains(info)){
	        		Toast.makeText(LineInfoActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
	        	}else{
	        		MyApplication.getFavLineData().list.add(0, info);
	        		MyApplication.saveFavLineData();
	        		Toast.makeText(LineInfoActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
	        	}
	        } 
		});
		
		String params=PackageData.lineDetail(lineName);
		startNetwork(params, ResponseLineDetail.class,"ResponseLineDetail");
		
		hud=new OFHud(this);
		hud.setMessage("刷新...");
	}
	
	public void getBusPosition(){
		int type;
		// Read once, so a tab switch on the main thread cannot mix one direction's type with the
		// other's station.
		LineInfoFragment current=currentLineInfoFragment;
		// Any fragment other than upLineFragment gives type 2, and a null current fragment sends
		// no request.
		if(current==upLineFragment){// 上行
			type=1;
		}else{
			type=2;
		}
		if(current!=null){
			// getBusPosition runs on RefreshThread, so the hud is shown through the handler rather
			// than directly.
			handler.sendEmptyMessage(0);
			String p=PackageData.getArriveInfo(lineName, current.stationId, type);
			startNetwork(p, ResponseArriveInfo.class,"ResponseArriveInfo");
		}
	}
	
	@Override
	protected void onDestroy() {
		hud.dismiss();
		// kill clears alive, and the thread leaves its loop after the sleep it is in, which can be
		// up to 15 seconds.
		refreshThread.kill();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Setting running before the thread is started is harmless, because the thread checks the
		// flag only inside run.
		refreshThread.go();
		super.onResume();
	}
	@Override
	protected void onPause() {
		refreshThread.pause();
		super.onPause();
	}
	
	/**
	 * Requires lineDetail to be loaded without error and both station lists to have at least one
	 * row. Column 1 of a row is read as the station name. Tab "route" is the up direction at index
	 * 0, and tab "line" is the down direction at index 1.
	 */
	private void initInfo(){
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		final ItemTab itemTab1 = new ItemTab(this, lineDetail.result.upLine);
		final ItemTab itemTab2 = new ItemTab(this, lineDetail.result.downLine);
		itemTab1.setIcon(R.drawable.trans, R.drawable.tab_h);
		itemTab2.setIcon(R.drawable.trans, R.drawable.tab_n);
		
		tabHost.addTab(tabHost.newTabSpec("route").setIndicator(itemTab1.tabIndicator).setContent(R.id.fragment_line_up));
		tabHost.addTab(tabHost.newTabSpec("line").setIndicator(itemTab2.tabIndicator).setContent(R.id.fragment_line_down));
		
		// Each tab switch cancels pending requests and asks at once for the arrival at the new
		// direction's station, instead of waiting for the next poll.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("route")) {
					itemTab1.setIcon(R.drawable.trans, R.drawable.tab_h);
					itemTab2.setIcon(R.drawable.trans, R.drawable.tab_n);
					currentLineInfoFragment=upLineFragment;
					cancalAllNetwork();
					String p=PackageData.getArriveInfo(lineName, currentLineInfoFragment.stationId, 1);
					startNetwork(p, ResponseArriveInfo.class,"ResponseArriveInfo");
				}else if(tabId.equals("line")){
					itemTab1.setIcon(R.drawable.trans, R.drawable.tab_n);
					itemTab2.setIcon(R.drawable.trans, R.drawable.tab_h);
					currentLineInfoFragment=downLineFragment;
					cancalAllNetwork();
					String p=PackageData.getArriveInfo(lineName, currentLineInfoFragment.stationId, 2);
					startNetwork(p, ResponseArriveInfo.class,"ResponseArriveInfo");
				}
			}
		});
		
		upLineFragment=(LineInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_line_up);
		downLineFragment=(LineInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_line_down);
		upLineFragment.lineName=lineName;
		upLineFragment.lineDetail=lineDetail;
		upLineFragment.type=1;
		downLineFragment.lineName=lineName;
		downLineFragment.lineDetail=lineDetail;
		downLineFragment.type=2;
		
		// Without a start–end extra, the up direction is shown. The station falls back to the
		// first up station.
		if(CheckUtil.stringisEmpty(startStation_endStation)){
			
			getSupportFragmentManager().beginTransaction().hide(downLineFragment).show(upLineFragment).commit();
			currentLineInfoFragment=upLineFragment;
			if(CheckUtil.stringisEmpty(stationName)){
				stationName=lineDetail.result.upLineStationList.get(0).get(1).toString();
			}
			upLineFragment.stationName=stationName;
			tabHost.setCurrentTab(0);
			
		}else{
			
			String upLineStartStation=lineDetail.result.upLineStationList.get(0).get(1).toString();
			String downLineStartStation=lineDetail.result.downLineStationList.get(0).get(1).toString();
			
			// The direction is picked by checking whether the start–end string begins with that
			// direction's first station. Only the chosen fragment gets stationName. If neither
			// direction matches, neither fragment is explicitly shown or hidden here, and
			// currentLineInfoFragment stays unset.
			if(startStation_endStation.startsWith(upLineStartStation)){
				
				getSupportFragmentManager().beginTransaction().hide(downLineFragment).show(upLineFragment).commit();
				currentLineInfoFragment=upLineFragment;
				if(CheckUtil.stringisEmpty(stationName)){
					stationName=lineDetail.result.upLineStationList.get(0).get(1).toString();
				}
				upLineFragment.stationName=stationName;
				tabHost.setCurrentTab(0);
				
			}else if(startStation_endStation.startsWith(downLineStartStation)){
				
				getSupportFragmentManager().beginTransaction().hide(upLineFragment).show(downLineFragment).commit();
				currentLineInfoFragment=downLineFragment;
				if(CheckUtil.stringisEmpty(stationName)){
					stationName=lineDetail.result.downLineStationList.get(0).get(1).toString();
				}
				downLineFragment.stationName=stationName;
				tabHost.setCurrentTab(1);
				
			}
		
		}
		
		// Both fragments are initialised whichever direction was chosen.
		upLineFragment.init();
		downLineFragment.init();
	}
	
	/**
	 * Converts the bus's stop index into a fractional position between entries of the fragment's
	 * indexList. For example, with indexList [0, 4, 10] and busIndex 7, segment 1 matches and f =
	 * (7−4)/(10−4) = 0.5, giving 1.5. A busIndex equal to a shared boundary such as 4 matches two
	 * segments (0 + 1.0 and 1 + 0.0), and both give 1.0.
	 */
	public void setBusInfo(int type,boolean show){
		if(type==1){// 上行
			if(!show){
				upLineFragment.hideBus("所选站尚无来车");
				return;
			}
			int busIndex=arrvieInfo.result.index;
			for(int i=0;i< upLineFragment.indexList.size();i++){
				int startIndex= upLineFragment.indexList.get(i);
				// This is the same as i+1 < size: the last index has no following segment.
				if(i+1<= upLineFragment.indexList.size()-1){
					int endIndex= upLineFragment.indexList.get(i+1);
					if(busIndex>=startIndex && busIndex<=endIndex){
						float f=((float)(busIndex-startIndex)/(endIndex-startIndex));
						 upLineFragment.setBusPosition(i+f,arrvieInfo.result.plate,arrvieInfo.result.willArriveTime);
					}
				}
			}
		}else if(type==2){// 下行
			if(!show){
				downLineFragment.hideBus("所选站尚无来车");
				return;
			}
			int busIndex=arrvieInfo.result.index;
			for(int i=0;i<downLineFragment.indexList.size();i++){
				int startIndex=downLineFragment.indexList.get(i);
				if(i+1<=downLineFragment.indexList.size()-1){
					int endIndex=downLineFragment.indexList.get(i+1);
					if(busIndex>=startIndex && busIndex<=endIndex){
						float f=((float)(busIndex-startIndex)/(endIndex-startIndex));
						downLineFragment.setBusPosition(i+f,arrvieInfo.result.plate,arrvieInfo.result.willArriveTime);
					}
				}
			}
		}
	}
	
	@Override
	public void networkSuccess(NetworkMessage message) {
		hud.hide();
		// Replies are dispatched by the request name passed as the third argument to startNetwork.
		if(message.netWorkThread.getName().equals("ResponseLineDetail")){
			lineDetail=(ResponseLineDetail)message.obj;
			if(lineDetail==null || lineDetail.error!=null){
				showDialog("获取数据失败");
			}else{
				initInfo();
				refreshThread.start();
			}
			
		}else if(message.netWorkThread.getName().equals("ResponseArriveInfo")){
			arrvieInfo=(ResponseArriveInfo)message.obj;
			if(arrvieInfo==null || arrvieInfo.error!=null){
				 // Only error code "-103" changes the view, hiding the bus on the direction taken
				 // from the request's "params.type". Other arrival errors leave the view
				 // unchanged.
				 if(arrvieInfo!=null && arrvieInfo.error.code.equals("-103")){
					String p=message.netWorkThread.getParam();
						try {
							JSONObject params = (JSONObject) new JSONObject(p).get("params");
							int type=Integer.parseInt(params.get("type")+"");
							setBusInfo(type, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
				 }
				
			}else{
				String param=message.netWorkThread.getParam();
				try {
						int type = new JSONObject(param).getJSONObject("params").getInt("type");
						setBusInfo(type, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void networkError(NetworkMessage message) {
		hud.hide();
		// Only a line-detail failure opens the dialog. A failed arrival request just hides the
		// hud, and the next poll asks again.
		if(message.netWorkThread.getName().equals("ResponseLineDetail")){
			showDialog(message.error);
		}
		
	}
	
	/**
	 * "重试" reissues the line-detail request, and "返回" closes the screen.
	 */
	public void showDialog(String message){
		AlertDialog ad = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("加载失败").setMessage(message)
				.setNegativeButton("重试", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	String p=PackageData.lineDetail(lineName);
	        			startNetwork(p, ResponseLineDetail.class,"ResponseLineDetail");
	                }
	            })
	            .setPositiveButton("返回", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which){
	                	LineInfoActivity.this.finish();
	                }
	            })
				.create();
		ad.show();	
	}
	
	/**
	 * alive ends the loop for good, while running only skips the request. An exception thrown
	 * during the sleep is ignored and the loop continues.
	 */
	class RefreshThread extends Thread{
		
		public boolean alive=true;
		public boolean running=true;
		public void kill(){
			alive=false;
			running=false;
		}
		public void go(){
			running=true;
		}
		public void pause(){
			running=false;
		}
		public void run() {
			// The check comes before the sleep, so the first request is sent as soon as the thread
			// starts.
			while(alive){
				if(running){
					getBusPosition();
				}
				try {
					Thread.sleep(15000);//15秒刷新一次
				} catch (Exception e) {}
			}
		}
	}
	
}
