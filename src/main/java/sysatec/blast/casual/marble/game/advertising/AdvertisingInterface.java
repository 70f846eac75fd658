/*
 * Talks to the advertising-ID service over a raw binder: getId and isLimitAdTrackingEnabled each
 * send a transaction through call and read one value from its reply.
 */
package sysatec.blast.casual.marble.game.advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of Google Play services' advertising-ID binder.
 */
class AdvertisingInterface {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final IBinder binder;

    AdvertisingInterface(IBinder binder) {
        this.binder = binder;
    }

    public String getId() throws RemoteException {
        Parcel reply = call(1, null);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    public boolean isLimitAdTrackingEnabled(boolean defaultValue) throws RemoteException {
        Parcel reply = call(2, defaultValue);
        try {
            // Any nonzero int means true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    private Parcel call(int code, Boolean argument) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (argument != null) {
                data.writeInt(argument ? 1 : 0);
            }
            binder.transact(code, data, reply, 0);
            // Throws here if the service wrote an exception, before any value is read.
            reply.readException();
            // Ownership passes to the caller, which recycles the reply; only data is recycled
            // here.
            return reply;
        } finally {
            data.recycle();
        }
    }

}
