/*
 * Carries one cross-process call, sendMessage(String), in the standard AIDL pattern. Stub is the
 * service-side Binder: it unpacks incoming transactions and calls its own sendMessage. Proxy is
 * the client-side object: it packs the string into a Parcel and transacts it. asInterface chooses
 * between them.
 */
package com.jalroro.guppi.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GuppiServiceAidl extends IInterface {
	public abstract class Stub extends Binder implements GuppiServiceAidl {
		private static final String DESCRIPTOR = "com.jalroro.guppi.service.GuppiServiceAidl";

		/**
		 * Transaction code shared by Proxy and Stub; both sides must agree on it.
		 */
		static final int TRANSACTION_sendMessage = Binder.FIRST_CALL_TRANSACTION;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static GuppiServiceAidl asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the Stub itself is returned, so calls skip parceling.
			if (((iin != null) && (iin instanceof GuppiServiceAidl))) {
				return ((GuppiServiceAidl) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_sendMessage: {
					// Checks the interface token that Proxy writes first, then reads fields in the
					// order they were written.
					data.enforceInterface(DESCRIPTOR);
					String m = data.readString();
					this.sendMessage(m);
					reply.writeNoException();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements GuppiServiceAidl {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void sendMessage(String m) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(m);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
					// Rethrows an exception recorded in the reply; after a normal call the Stub
					// wrote none.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void sendMessage(String m) throws RemoteException;
}
