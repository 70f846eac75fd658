/*
 * Passes a bound service's binder from the connection callback to a waiting caller through a
 * one-slot queue, failing with TimeoutException if none comes.
 */
package sysatec.blast.casual.marble.game.advertising;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class AdvertisingConnection implements ServiceConnection {

    /**
     * Holds one binder; a further offer while it is full is dropped.
     */
    private final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Waits, at most ten seconds, for onServiceConnected; it arrives on the main thread.
     */
    IBinder getBinder() throws InterruptedException, TimeoutException {
        // Call off the main thread, or the awaited callback cannot run.
        IBinder binder = binders.poll(10, TimeUnit.SECONDS);
        if (binder == null) {
            throw new TimeoutException();
        }
        return binder;
    }

}
