/*
 * Declares a Binder interface for placing a call with an options Bundle. Stub registers itself
 * under the descriptor, and asInterface returns the object only when queryLocalInterface finds it
 * in this process, otherwise null.
 */
package com.normetix.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.normetix.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof ISipService ? (ISipService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
