/*
 * Sends one POST on a new background thread and hands the parsed JSON reply back on the main
 * thread through DataCallBack. post() chooses the body from params: a "photo" key makes it
 * multipart with that local file attached, and any other map becomes a URL-encoded form. Both
 * bodies are built fully in memory, so the exact length is known before sending. getData turns
 * every failure into a link code. toServer is shared with HTTPService, so both classes reach the
 * configured host.
 */
package com.easemob.lennon.tool.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.lennon.tools.staticParameter;
import com.easemob.lennon.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器POST数据，返回JSON(在主线程回调)
 * 失败时先回调 onDataCallBack({"link":"01"空数据/"02"超时/"03"网络异常})，再回调 onDataCallBackErroe()
 */
public class LoadDataFromServer {

	private static final String TAG = "LoadDataFromServer";
	static final int TIMEOUT = 10000;// 连接/读取超时
	private static final String BOUNDARY = "----jnxbFormBoundary";
	private String url;
	private Map<String, String> params;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread calls getData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface DataCallBack {
		void onDataCallBack(JSONObject data);

		void onDataCallBackErroe();
	}

	/**
	 * context is not kept. params is iterated later on the worker thread when the body is built.
	 */
	public LoadDataFromServer(Context context, String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	/** 把代码里写死的服务器地址换成设置的地址 */
	static String toServer(String url) {
		return url.replaceFirst("^http://203\\.0\\.113\\.\\d+:8080", "http://" + staticParameter.serverHost);
	}

	public void getData(final DataCallBack dataCallBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject data = null;
				String link = null;
				try {
					String reply = post();
					// A reply that is empty or only whitespace gets link 01, the same code as a
					// reply that is not JSON.
					if (TextUtils.isEmpty(reply.trim())) {
						link = "01";
					} else {
						data = new JSONObject(reply);
					}
				} catch (SocketTimeoutException e) {
					link = "02";
				} catch (JSONException e) {
					link = "01";// 不是JSON，当作没有数据
				} catch (Exception e) {
					LogUtil.showLog_e(TAG, url + " " + e);
					link = "03";
				}
				final JSONObject result = data;
				final String failLink = link;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// failLink is null only on success, and then result holds the parsed
						// object. Both failure callbacks run in the same main-thread task, so
						// nothing else runs between them.
						if (failLink == null) {
							dataCallBack.onDataCallBack(result);
						} else {
							dataCallBack.onDataCallBack(new JSONObject(Collections.singletonMap("link", failLink)));
							dataCallBack.onDataCallBackErroe();
						}
					}
				});
			}
		}).start();
	}

	private String post() throws Exception {
		String target = toServer(url);
		LogUtil.showLog_i(TAG, target);// 只记录地址，不记录参数(含密码)
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Each builder also sets the Content-Type header, which has to happen before the output
		// stream is opened below.
		byte[] body = params.containsKey("photo") ? multipart(conn) : form(conn);
		// Fixed-length mode sends Content-Length instead of chunked encoding; for example, the
		// form body "a=b" is 3 bytes.
		conn.setFixedLengthStreamingMode(body.length);
		try {
			conn.getOutputStream().write(body);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// An HTTP error status makes getInputStream throw, and getData reports that as link
			// 03.
			copy(conn.getInputStream(), out);
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// 普通表单
	private byte[] form(HttpURLConnection conn) throws Exception {
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Keys and values are percent-encoded as UTF-8, and a null value is sent as empty. For
			// example, {a="x y", b=null} gives a=x+y&b=, in the order the map iterates.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	// 带图片的表单：photo 为本地文件路径
	private byte[] multipart(HttpURLConnection conn) throws Exception {
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Skipped in this loop so that the file part is always written last, after every text
			// field.
			if (e.getKey().equals("photo")) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((e.getValue() == null ? "" : e.getValue()).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The path of a file that is missing makes FileInputStream throw, which getData reports as
		// link 03. Only the file's own name goes into filename, so /tmp/p.png is sent as p.png.
		File file = new File(params.get("photo"));
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		copy(new FileInputStream(file), out);
		// The closing delimiter is the boundary with an extra trailing "--", which ends the
		// multipart body.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	// 读完并关闭输入流
	private static void copy(InputStream in, ByteArrayOutputStream out) throws Exception {
		// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
