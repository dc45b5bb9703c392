/*
 * Callback that receives each SSDP search response a searcher forwards.
 */
package com.jalroro.guppi.upnp;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface UPnPResponseListener {
	void onReceiveResponsePacket(SSDPPacket packet);
}
