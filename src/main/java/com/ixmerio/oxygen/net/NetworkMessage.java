/*
 * Result handed to listener callbacks. Even on networkSuccess, error may be set and obj null when
 * the body is empty or cannot be parsed.
 */
package com.ixmerio.oxygen.net;

/**
 * 
 * 网络连接成功后的Json转换或者服务器返回的错误信息 <br>
 * 
 * 当成功与服务器建立连接起,就会通过此Message返回一串数据,<br>
 * 原始数据存放在obj里面,这是Object类型.请根据你需要返回的类型自己进行强制类型转换<br>
 * 
 * 如果有string类型数据传递,强制转换<code>(String)message.obj</code><br>
 * 如果有Json类型数据传递,强制转换<code>(JsonBean)message.obj</code><br>
 * 
 * 
 */

public class NetworkMessage {

	public Object obj = null;
	public String error = null;
	public NetworkThread netWorkThread;
	
}
