/*
 * Reads the advertising ID and limit-tracking flag by binding to the Play services identifier
 * service on one background thread, keeping the last values in volatile fields. Each getter queues
 * a refresh and returns the cached value without waiting, so the first calls see an empty ID and
 * false. After a successful read, refreshes are skipped for an hour.
 */
package sysatec.blast.casual.marble.game.advertising;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class DefaultAdvertisingCallback implements IAdvertisingCallback {

    private Application application;
    private ExecutorService executorService;
    private volatile String advertisingId = "";
    private volatile boolean isLimitAdTrackingEnabled;
    private long lastUpdateTime = 0;

    public void initialise(Application application) {
        this.application = application;
        // One thread runs the queued refreshes in turn, so lastUpdateTime is read and written only
        // on that thread.
        executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.submit(() -> updateAdvertisingInfo());
    }

    private void updateAdvertisingInfo() {
        // lastUpdateTime starts at 0 and changes only on success, so the first call and every call
        // after a failed read go ahead.
        if (System.currentTimeMillis() - lastUpdateTime <= TimeUnit.HOURS.toMillis(1)) {
            return;
        }
        try {
            // Throws when the store app is absent, and the catch turns that into a silent skip.
            application.getPackageManager().getPackageInfo("com.android.vending", 0);
            AdvertisingConnection connection = new AdvertisingConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            if (application.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
                    advertisingId = adInterface.getId();
                    isLimitAdTrackingEnabled = adInterface.isLimitAdTrackingEnabled(true);
                    lastUpdateTime = System.currentTimeMillis();
                } finally {
                    // Unbinds even when reading through the interface throws.
                    application.unbindService(connection);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        // Queues a refresh but returns the value held now, which may be older than that refresh.
        executorService.submit(() -> updateAdvertisingInfo());
        return isLimitAdTrackingEnabled;
    }

    @Override
    public String getAdvertisingId() {
        executorService.submit(() -> updateAdvertisingInfo());
        return advertisingId;
    }

}
