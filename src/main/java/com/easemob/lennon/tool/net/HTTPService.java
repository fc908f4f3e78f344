/*
 * Keeps one shared instance that opens a GET connection after LoadDataFromServer.toServer has
 * rewritten the host, using the same TIMEOUT for connecting and reading. On HTTP 200 the caller
 * gets the live response stream and must close it. Any other status or any exception yields null,
 * and exceptions are logged with the URL.
 */
package com.easemob.lennon.tool.net;

import com.easemob.lennon.util.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 下载(图片等)
 */
public class HTTPService {

	private static HTTPService instance;

	public static synchronized HTTPService getInstance() {
		if (instance == null) {
			instance = new HTTPService();
		}
		return instance;
	}

	/**
	 * 返回地址内容的输入流，失败返回null
	 */
	public InputStream getStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(LoadDataFromServer.toServer(url)).openConnection();
			conn.setConnectTimeout(LoadDataFromServer.TIMEOUT);
			conn.setReadTimeout(LoadDataFromServer.TIMEOUT);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (Exception e) {
			LogUtil.showLog_e("HTTPService", url + " " + e);
		}
		return null;
	}
}
