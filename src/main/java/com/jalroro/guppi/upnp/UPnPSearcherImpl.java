/*
 * Runs a UPnP control point that searches for the target once a second on a daemon timer. Each
 * search response is forwarded to the registered listener only while the searcher is running. The
 * constructor starts both the control point and the timer, so searching begins on construction.
 * start and stop only gate delivery, while close cancels the timer and stops the control point for
 * good. sendData is a separate fire-and-forget HTTP POST that shares no state with the search.
 */
package com.jalroro.guppi.upnp;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class UPnPSearcherImpl extends TimerTask 
	implements UPnPSearcher, SearchResponseListener {
	
	private Timer timer;
	private ControlPoint controlPoint;
	private UPnPResponseListener listener;
	private String target;
	/**
	 * Starts true, so responses are delivered from construction until stop or close is called.
	 */
	private boolean isRun = true;
	public UPnPSearcherImpl(String target) {
		this.target = target;
		if (controlPoint == null) {
			controlPoint = new ControlPoint();
			controlPoint.addSearchResponseListener(this);
			controlPoint.start(target);
		}
		if (timer == null) {
			timer = new Timer(true);
			// The first search runs at once and then every 1000 ms; the timer thread is a daemon,
			// so it does not keep the process alive.
			timer.schedule(this, 0, 1000);
		}
	}
	
	@Override
	public void close(){
		if (timer != null) timer.cancel();
		timer = null;
		if (controlPoint != null) controlPoint.stop();
		controlPoint = null;
		isRun = false;
	}
	
	@Override
	public void run() {
		try {
			if (controlPoint != null) {
				// target is read on every tick, so a value set through setTarget is searched for
				// from the next run on.
				controlPoint.search(target);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void start() {
		if (!isRun) isRun = true;
	}
	
	@Override
	public void stop() {
		if (isRun) isRun = false;
	}

	@Override
	public void setOnResponseListener(UPnPResponseListener listener) {
		this.listener = listener;
	}

	@Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
		// Responses that arrive while stopped, or before a listener is set, are dropped rather
		// than kept.
		if (listener != null && isRun) {
			listener.onReceiveResponsePacket(ssdpPacket);
		}
	}

	@Override
	public void setTarget(String target) {
		this.target = target;
	}
	
	@Override
	public String getTarget() {
		return target;
	}
	
	@Override
	public boolean isRun() {
		return isRun;
	}
	
	@Override
	public void sendData(String url, String[] header, String[] value) {
		HttpPost httpRequest = new HttpPost(url);
		// header and value are parallel arrays; value needs at least as many entries as header.
		for (int i=0;i<header.length;i++) {
			httpRequest.setHeader(header[i], value[i]);
		}
		
		HttpClient client = new DefaultHttpClient(); 
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 3000);
		try {
			client.execute(httpRequest);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Shutting down in finally releases the connection whether the request succeeds or
			// fails; the response and any error are discarded.
			client.getConnectionManager().shutdown();
		}
	}
}
