/*
 * Runs blocking HTTP requests on the calling thread and reports each one as a two-element array.
 * Slot 0 is "0" on success or a label for the failure kind, and slot 1 holds the body, set only on
 * success. POST calls take their timeouts from AppData, ask for gzip, and share one static cookie
 * store, so cookies from an earlier answer are sent with later requests. GET calls use fixed
 * timeouts, no cookies and the library's basic handler. Every call builds its own client and shuts
 * it down when done.
 */
package com.ixmerio.oxygen.net;

import android.util.Log;

import com.ixmerio.oxygen.AppData;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 网络操作类
 * 
 *
 */
public class Httpwork {
	
	public static final String Tag = "HttpWork";
	/**
	 * Starts empty and is replaced by a POST client's store while it is still empty. It is
	 * volatile so that worker threads see the replacement.
	 */
	public static volatile BasicCookieStore cookieStore = new BasicCookieStore();

	@SuppressWarnings("deprecation")
	public static String[] postResponse(String url, String param) {
		
		if(AppData.isDebug)
			Log.e(Tag, url+" "+param);
		
		long time0 = System.currentTimeMillis();
		// Slot 1 stays null on every failure path, so callers must check slot 0 before reading it.
		String[] responseString = new String[2];
		
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, AppData.ConnectionTime);
		HttpConnectionParams.setSoTimeout(httpParams, AppData.ReadTime);
		
		@SuppressWarnings("resource")
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost postMethod;

		// A malformed URL or an unsupported charset while building the request ends here as
		// "OtherException".
		try {
			postMethod = new HttpPost(url);
			postMethod.addHeader("Accept-Encoding", "gzip");

			StringEntity stringEntity = new StringEntity(param, "UTF-8");
			postMethod.setEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
			responseString[0] = "OtherException";
			return responseString;
		}
		
		try {
			//配置上次连接的cookie
			if (!cookieStore.getCookies().isEmpty())
				httpClient.setCookieStore(cookieStore);
			
			GzipResponseHandler responseHandler = new GzipResponseHandler();
			// The handler throws HttpResponseException, which is a ClientProtocolException, for
			// status 300 or above. So a 404 reply yields "ClientProtocolException" and no body.
			responseString[1] = httpClient.execute(postMethod, responseHandler);
			responseString[0] = "0";
			
			//拿到登录的cookie并保存在备份
			synchronized (Httpwork.class) {
				// Adopts this client's store only while the shared one has no cookies, so the
				// first answer that sets cookies becomes the session used by later POSTs.
				if (cookieStore.getCookies().isEmpty())
					cookieStore = (BasicCookieStore) httpClient.getCookieStore();
			}
			
			long time1 = System.currentTimeMillis();
			if(AppData.isDebug)
				Log.e(Tag, responseString[1] + " cost time=" + (time1 - time0) + "ms ");
		} catch (ClientProtocolException e) {
			responseString[0] = "ClientProtocolException";
			return responseString;
		} catch (IOException e) {
			e.printStackTrace();
			// NetworkThread only compares slot 0 with "0", so all of these labels lead to the same
			// error callback.
			if (e instanceof ConnectException) {
				responseString[0] = "ConnectException";
				return responseString;
			} else if (e instanceof ConnectTimeoutException) {
				responseString[0] = "ConnectTimeoutException";
				return responseString;
			} else if (e instanceof SocketTimeoutException) {
				responseString[0] = "SocketTimeoutException";
				return responseString;
			} else if (e instanceof UnknownHostException) {
				responseString[0] = "UnknownHostException";
				return responseString;
			} else {
				responseString[0] = "OtherIOException";
				return responseString;
			}
		} catch (Exception e) {
			e.printStackTrace();
			responseString[0] = "OtherException";
			return responseString;
		} finally {
			// Runs on every path after the request is built, releasing the connection and the
			// per-call client even after a successful read.
			postMethod.abort();
			httpClient.getConnectionManager().shutdown();
		}
		
		return responseString;
	}
	
	/**
	 * Unlike postResponse, this method logs at warn level regardless of AppData.isDebug and uses
	 * fixed 10 s connect and 15 s read timeouts. It converts only ClientProtocolException and
	 * IOException into labels; other exceptions reach the caller.
	 */
	@SuppressWarnings("deprecation")
	public static String[] getResponse(String url) {
		
		Log.w(Tag, url);
		long time0 = System.currentTimeMillis();
		String[] responseString = new String[2];
		
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		@SuppressWarnings("resource")
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet getMethod = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		
		try {
			responseString[1] = httpClient.execute(getMethod, responseHandler);
			responseString[0] = "0";
			long time1 = System.currentTimeMillis();
			
			Log.w(Tag, responseString[1] + " cost time=" + (time1 - time0)+ "ms ");
		} catch (ClientProtocolException e) {
			responseString[0] = "ClientProtocolException";
			return responseString;
		} catch (IOException e) {
			e.printStackTrace();
			if (e instanceof ConnectException) {
				responseString[0] = "ConnectException";
				return responseString;
			} else if (e instanceof ConnectTimeoutException) {
				responseString[0] = "ConnectTimeoutException";
				return responseString;
			} else if (e instanceof SocketTimeoutException) {
				responseString[0] = "SocketTimeoutException";
				return responseString;
			} else if (e instanceof UnknownHostException) {
				responseString[0] = "UnknownHostException";
				return responseString;
			} else {
				responseString[0] = "OtherIOException";
				return responseString;
			}
		} finally {
			getMethod.abort();
			httpClient.getConnectionManager().shutdown();
		}
		
		return responseString;
	}
	
}
