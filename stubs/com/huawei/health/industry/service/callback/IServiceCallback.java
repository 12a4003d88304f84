// Stand-in for the wear SDK's service side (not served): the binder callback its API answers through.
package com.huawei.health.industry.service.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceCallback extends IInterface {
    void onResult(int code, String result) throws RemoteException;

    /** A callback in this process: it is its own binder. */
    abstract class Stub extends Binder implements IServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
