/*
 * Wraps a ClientSocketThread as a Parcelable but writes nothing to the parcel. Both fields are
 * static, so each construction replaces them. createFromParcel therefore returns the wrapper most
 * recently constructed in this process, not data read from the parcel.
 */
package com.jalroro.guppi.socket;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleClientSocketThread implements Parcelable
{
	private static ClientSocketThread info = null;
	private static BundleClientSocketThread self = null; 
	
	public BundleClientSocketThread(ClientSocketThread info)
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

	public ClientSocketThread getClientSocketThread()
	{
		return info;
	}
	
	public static final Parcelable.Creator<BundleClientSocketThread> CREATOR = new Parcelable.Creator<BundleClientSocketThread>() 
	{
		public BundleClientSocketThread createFromParcel(Parcel in) 
		{
			return self;
		}

		public BundleClientSocketThread[] newArray(int size) 
		{
			return new BundleClientSocketThread[size];
		}
	};
}
