/*
 * Plain activity base that owns a private Network and listens to it from construction on. Results
 * of threads started through startNetwork reach the overridable networkSuccess and networkError
 * callbacks, and destruction cancels all of those threads.
 */
package com.ixmerio.oxygen.base;

import android.app.Activity;

import com.ixmerio.oxygen.net.Network;
import com.ixmerio.oxygen.net.NetworkMessage;

/**
 * 里面编写一些项目中的基础需要定义的项
 *
 */

public class OFActivity extends Activity implements Network.NetworkListener{ 

	/**
	 * 本页面 请使用 startNetwork方法启动网络连接,
	 * 然后实现networkError networkSuccess两种方法来处理网络事件.
	 */
	private Network network = new Network();

	public OFActivity(){
		network.addNetworkListener(this);
	}

	@Override
	protected void onDestroy() {
		network.destroy();

		network = null;

		super.onDestroy();
	}

	/**
	 * 该方法在主线程调用,网络连接成功后回调.<br><br>
	 * 
	 * 重写该方法,以处理网络连接成功结果数据<br>
	 * 
	 * <br>注意:在这里绝对不允许调用耗时操作<br>
	 * @param message <br>
	 */
	@Override
	public void networkSuccess(NetworkMessage message) {}

	/**
	 * 该方法在主线程调用,网络连接失败后回调<br><br>
	 * 
	 * 重写该方法,以处理网络连接失败结果<br>
	 * 
	 * <br>注意:在这里绝对不允许调用耗时操作<br>
	 * @param message
	 */
	@Override
	public void networkError(NetworkMessage message) {}

	public void startNetwork(String param, Class<?> dataType, String threadName){
		network.startwork(param, dataType, threadName);
	}

	public void startNetwork(String url, String param, Class<?> dataType, String threadName){
		network.startwork(url, param, dataType, threadName);
	}

	/**
	 * Cancels every running thread with this name, because names need not be unique. A thread
	 * cancelled before its request returns delivers no callback.
	 */
	public void cancalNetwork(String threadName){
		network.cancelThread(threadName);
	}

	public void cancalAllNetwork(){
		network.cancelThread();
	}

}
