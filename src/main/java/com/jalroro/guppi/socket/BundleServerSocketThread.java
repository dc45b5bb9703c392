/*
 * Wraps a ServerSocketThread as a Parcelable but writes nothing to the parcel. Both fields are
 * static, so each construction replaces them. createFromParcel therefore returns the wrapper most
 * recently constructed in this process, not data read from the parcel.
 */
package com.jalroro.guppi.socket;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleServerSocketThread implements Parcelable
{
	private static ServerSocketThread info = null;
	private static BundleServerSocketThread self = null; 
	
	public BundleServerSocketThread(ServerSocketThread info)
	{
		this.info = info;
		this.self = this;
	}
	
	public int describeContents() 
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) 
	{
	}

	public ServerSocketThread getServerSocketThread()
	{
		return info;
	}
	
	public static final Parcelable.Creator<BundleServerSocketThread> CREATOR = new Parcelable.Creator<BundleServerSocketThread>() 
	{
		public BundleServerSocketThread createFromParcel(Parcel in) 
		{
			return self;
		}

		public BundleServerSocketThread[] newArray(int size) 
		{
			return new BundleServerSocketThread[size];
		}
	};
}
