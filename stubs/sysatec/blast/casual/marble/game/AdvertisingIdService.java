package sysatec.blast.casual.marble.game;

import android.os.Binder;
import android.os.Parcel;

/**
 * Stand-in for Google Play services' advertising-ID service, another program of the device: a
 * binder that answers getId() and isLimitAdTrackingEnabled() with the values it is given.
 */
public class AdvertisingIdService extends Binder {

    public String advertisingId;
    public boolean limitAdTracking;

    public AdvertisingIdService(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        reply.writeNoException();
        if (code == 1) {
            reply.writeString(advertisingId);
        } else {
            data.readInt();
            reply.writeInt(limitAdTracking ? 1 : 0);
        }
        return true;
    }

}
