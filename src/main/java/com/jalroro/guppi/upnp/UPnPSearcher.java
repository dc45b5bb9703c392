/*
 * Contract for a repeating SSDP search for a target, with delivery gating, a response callback and
 * a POST helper.
 */
package com.jalroro.guppi.upnp;

public interface UPnPSearcher {
	void start();
	void stop();
	void close();
	void setTarget(String target);
	String getTarget();
	void setOnResponseListener(UPnPResponseListener listener);
	boolean isRun();
	void sendData(String url, String[] header, String[] value);
}
