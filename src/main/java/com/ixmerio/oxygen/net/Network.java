package com.ixmerio.oxygen.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixmerio.oxygen.AppData;

/**
 * 适用于单个Activity和Fragment多个网络请求时,在这个里面开线程来走网络,结果通过Message传递到UI线程.
 *
 */
@SuppressLint("HandlerLeak")
public class Network {

	/**
	 * Every NetworkThread is created in this group, which is how cancelThread finds it by name.
	 */
	public ThreadGroup threadGroup = new ThreadGroup("Network");
	public Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means success and -1 failure, matching what NetworkThread.handResponse sends;
			// callbacks run on the thread that created this Handler.
			if (msg.what == 0) {
				if (networkListener != null) networkListener.networkSuccess((NetworkMessage) msg.obj);
			} else if (msg.what == -1){
				if (networkListener != null) networkListener.networkError((NetworkMessage) msg.obj);
			}
		}
	};
	
	public interface NetworkListener{
		public void networkSuccess(NetworkMessage message);
		public void networkError(NetworkMessage message);
	}
	
	NetworkListener networkListener;
	
	public void addNetworkListener(NetworkListener listener){
		// Only one listener is kept; a second call replaces the first.
		this.networkListener = listener;
		}

	/** 取消对应名称的线程 */
	public void cancelThread(String threadName) {

		// Works on a snapshot taken now, so threads started after it are not cancelled. A thread
		// that ends between the count and the snapshot leaves its slot null.
		Thread[] list = new Thread[threadGroup.activeCount()];
		threadGroup.enumerate(list);
		for (Thread thread : list) {
			if (thread != null && thread.getName().equals(threadName)) {
				((NetworkThread) thread).cancelWork();
			}
		}
	}
	
	public void cancelThread() {

		Thread[] list = new Thread[threadGroup.activeCount()];
		threadGroup.enumerate(list);
		for (Thread thread : list) {
			if (thread != null)
				((NetworkThread) thread).cancelWork();
			}
	}
	
	public void destroy(){
		try {
			cancelThread();
			threadGroup.destroy();
		} catch (Exception e) {
			Log.e("Network", "thread destroy exception :"+e.toString());
		}
	}
	/**
	 * 线程网络开启
	 * @param param 服务接口的方法
	 * @param dataType Json数据转换Bean类型
	 * @param threadName 线程的名字
	 */
	public void startwork(String param, Class<?> dataType, String threadName) {
		// The shorter form always sends to AppData.service_url.
		startwork(AppData.service_url, param, dataType, threadName);
	}
	
	/**
	 * 线程网络开启
	 * @param url 服务的地址
	 * @param param 服务接口的方法
	 * @param dataType Json数据转换Bean类型
	 * @param threadName 线程的名字
	 */
	public void startwork(String url, String param, Class<?> dataType, String threadName) {
		NetworkThread thread = new NetworkThread(uiHandler, url, param, dataType, threadGroup, threadName);
		thread.start();
	}
}
