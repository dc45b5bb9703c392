/*
 * Builds GET or POST requests against the base URL given to setIPAddress and runs each one on a
 * new thread with its own client, whose connect and read timeouts are both 5000 ms. The answer, or
 * "ERROR" on failure or on any status other than 200, goes out as one ACTION_AJAX_RECEIVE
 * broadcast carrying TYPE and DATA. Callers therefore learn results only from that broadcast, and
 * in no fixed order. setIPAddress must run first, since it sets url, which every other call
 * resolves against.
 */
package com.jalroro.guppi.net;

import android.content.Context;
import android.content.Intent;

import com.jalroro.guppi.Guppi;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls to the screen's web server, each on a thread of its own. Every answer goes back as
 * the ajax receive broadcast, with DATA "ERROR" when the call failed.
 */
public class GuppiAjax {
	private static final int TIMEOUT = 5000;

	private Context context = null;

	/**
	 * The screen's web server, as setIPAddress was given it.
	 */
	private String url = null;

	public GuppiAjax(Context context) {
		this.context = context;
	}

	/**
	 * Tells the screen's web server the phone's address, so that the screen connects to its
	 * WebSocket server.
	 */
	public void setIPAddress(String url, String ip) {
		this.url = url;
		request("EXECUTE", "", new HttpGet(resolve("set_ip?ip=" + encode(ip))));
	}

	/**
	 * Asks for the URL of the picture with this code, answered as "code|url".
	 */
	public void getImageURL(String code) {
		request("GETIMAGEURL", code + Guppi.SEPARATOR, new HttpGet(resolve("image_url?code=" + encode(code))));
	}

	/**
	 * Uploads the PNG dir/fileName, with the other fields in the query.
	 */
	public void uploadImage(String screenMac, String phoneMac, String imageCode, String gubun, String dir, String fileName) {
		HttpPost post = new HttpPost(resolve("upload?screen=" + encode(screenMac) + "&phone=" + encode(phoneMac) + "&code=" + encode(imageCode)
				+ "&gubun=" + encode(gubun) + "&name=" + encode(fileName)));
		// The PNG is sent as the raw request body, not as a form part.
		post.setEntity(new FileEntity(new File(dir, fileName), ContentType.create("image/png")));
		request("SAVEIMAGE", "", post);
	}

	private String resolve(String path) {
		return URI.create(String.valueOf(url)).resolve(path).toString();
	}

	/**
	 * Each value is UTF-8 form-encoded, so characters such as & and = cannot split the query.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void request(final String type, final String prefix, final HttpUriRequest request) {
		new Thread() {
			@Override
			public void run() {
				String data = "ERROR";
				RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
				try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config).build()) {
					HttpResponse response = client.execute(request);
					// The body is read before the status is checked, and only a 200 answer becomes
					// DATA. DATA is the prefix followed by the body with surrounding whitespace
					// trimmed; for getImageURL that is the code, Guppi.SEPARATOR and the URL.
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					if (response.getStatusLine().getStatusCode() == 200) {
						data = prefix + body.trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The broadcast is sent on every path, so each request yields exactly one answer.
				Intent i = new Intent(Guppi.ACTION_AJAX_RECEIVE);
				i.putExtra("TYPE", type);
				i.putExtra("DATA", data);
				context.sendBroadcast(i);
			}
		}.start();
	}
}
