/*
 * Worker thread for one request. run sends a GET when param is null and otherwise a POST with
 * param as the body. Unless it was cancelled meanwhile, it then posts a NetworkMessage to the
 * handler with what 0 for success or -1 for failure. Its name and thread group let Network cancel
 * it by name.
 */
package com.ixmerio.oxygen.net;

import android.os.Handler;

import com.ixmerio.oxygen.util.JsonUtil;

/**
 * 网络操作线程
 * 
 *
 */
public class NetworkThread extends Thread {
	
	public static final String Tag = "NetWorkThread";
	
	/** 通讯回调的线程对象 **/
	private Handler handler;
	
	private String url;
	
	private String param;
	
	private Class<?> dataType;
	
	/** 判断该线程是否仍然合法 **/
	public boolean active;

	/**
	 * 初始化与服务器的连接
	 * 
	 * @param param
	 *            Service层方法名加类路径
	 * @param dataType
	 *            JSON转换成的bean的类型
	 * @param threadGroup
	 *            归的线程组名,方便之后的取消
	 * @param handler
	 */
	public NetworkThread(Handler handler, String url, String param,
			Class<?> dataType, ThreadGroup threadGroup, String threadName) {
		super(threadGroup, threadName);
		this.handler = handler;
		this.url = url;
		this.param = param;
		this.dataType = dataType;
		this.active = true;
	}

	public String getParam() {
		return param;
	}

	/**
	 * 退出线程
	 */
	public void cancelWork() {
		// This flag, checked in run after the blocking request returns, is what keeps a cancelled
		// thread from posting its result.
		active = false;
		try {
			this.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		String[] responseString;

		if (param == null) {
			responseString = Httpwork.getResponse(url);
		} else {
			responseString = Httpwork.postResponse(url, param);
		}
		if (active) {
			handResponse(responseString);
		}
	}

	/**
	 * 服务器返回消息的汇总处理
	 * 
	 * @param responseString
	 *            服务器返回的内容
	 */
	public void handResponse(String[] responseString) {

		// Every failure label becomes what -1 with one fixed message, so the listener cannot tell
		// a timeout from an unknown host.
		if (responseString[0].equals("0")) {
			String json = responseString[1];
			
			NetworkMessage message = new NetworkMessage();
			
			if(json == null || json.equals("")){
				message.error = "服务器返回为空";
			}
			else if (dataType == null) {
				message.obj = json;
			} else {
				// A null from JsonUtil is treated as a format error and is still sent with what 0.
				Object bean = JsonUtil.getObjectFromJson(json, dataType);
				
				if (bean == null)
					message.error = "服务器返回数据格式错误";
				else
					message.obj = bean;
			}
			message.netWorkThread = this;
			handler.sendMessage(handler.obtainMessage(0, message));
		} else {
			NetworkMessage message = new NetworkMessage();
			message.netWorkThread = this;
			message.error = "您的网络不给力哦！";
			handler.sendMessage(handler.obtainMessage(-1, message));
		}

		active = false;
	}
}
