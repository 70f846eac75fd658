package sysatec.blast.casual.marble.game.advertising;

import android.app.Application;

public interface IAdvertisingCallback {

    /**
     * Each call creates a new instance with its own executor and first fetch, so call it once.
     */
    static IAdvertisingCallback getInstance(Application application) {
        DefaultAdvertisingCallback advertisingCallback = new DefaultAdvertisingCallback();
        advertisingCallback.initialise(application);
        return advertisingCallback;
    }


    /// AdLimitTrackingEnabled
    /// @return `true` if user must get non-personalized advertising
    boolean isLimitAdTrackingEnabled();

    /// AdvertisingId
    /// @return user advertising id
    String getAdvertisingId();

}
