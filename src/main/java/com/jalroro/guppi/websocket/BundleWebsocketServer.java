/*
 * Lets a GuppiWebsocketServer travel in a Bundle or Intent by keeping it in static fields instead
 * of parcel data. writeToParcel writes nothing, and unparceling returns the last constructed
 * wrapper. So the server handed back is whichever one was wrapped most recently in the same
 * process.
 */
package com.jalroro.guppi.websocket;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleWebsocketServer implements Parcelable {

	private static GuppiWebsocketServer socket = null;
	private static BundleWebsocketServer self = null;
	public BundleWebsocketServer(GuppiWebsocketServer socket) {
		BundleWebsocketServer.socket = socket;
		self = this;
	}
	
	public int describeContents() {
		return 0;
	}

	/**
	 * Left empty because the server is reached through the static fields, not the parcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public GuppiWebsocketServer getWebsocketServer() {
		return socket;
	}
	
	// Hands back the last created instance instead of reading from the parcel
	public static final Creator<BundleWebsocketServer> CREATOR = new Creator<BundleWebsocketServer>() {
		public BundleWebsocketServer createFromParcel(Parcel source) {
			return self;
		}
		public BundleWebsocketServer[] newArray(int size) {
			return new BundleWebsocketServer[size];
		}
	};
}
