/*
 * Checks, under Robolectric, what CoreDataProvider reports once the game's application is created.
 * Each test first calls prepare, which must come before start because the application is created
 * lazily on its first getApplication call. Then start creates the application and drains the main
 * looper. Advertising tests use awaitAdvertisingId to keep driving the looper until the ID leaves
 * a given value.
 */
package sysatec.blast.casual.marble.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sysatec.blast.casual.marble.game.StartGame.awaitAdvertisingId;
import static sysatec.blast.casual.marble.game.StartGame.prepare;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GameAppTest {

    private final CoreDataProvider game = CoreDataProvider.getInstance();

    private Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains work queued on the main looper so results posted there are visible to the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void startCreatesGameAppAndProvider() {
        assertTrue(start() instanceof GameApp);
        assertEquals("sysatec.blast.casual.marble.game", game.getPackageName());
    }

    @Test
    public void deviceAndAppFacts() {
        // With neither service given, prepare only sets the Android ID and installs no Play Store.
        prepare(null, null, "a1b2c3");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        start();
        assertEquals(1, game.getVersionCode());
        assertEquals("a1b2c3", game.getAndroidId());
        assertEquals("en", game.getLanguage());
        assertEquals("15", game.getOSVersion());
        assertEquals("JST", game.getTimezone());
        // Null restores the JVM's own default zone for later tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void openRatingStartsStorePage() {
        Application app = start();
        game.openRating();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=sysatec.blast.casual.marble.game", intent.getDataString());
        assertEquals("com.android.vending/com.android.vending.AssetBrowserActivity", intent.getComponent().flattenToString());
        // Exact match: NEW_TASK and no other flag, as an application context needs to start an
        // activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void advertisingIdAndFlagFromPlayServices() throws Exception {
        prepare(new AdvertisingIdService("id-1", true), null, null);
        start();
        // The ID reads as an empty string until fetched, so wait until it leaves that value.
        awaitAdvertisingId("");
        assertEquals("id-1", game.getAdvertisingId());
        // The limit flag was true, so tracking is reported as disabled.
        assertEquals(false, game.isAdTrackingEnabled());
    }

    @Test
    public void advertisingFetchUnbindsAndWaitsAnHour() throws Exception {
        AdvertisingIdService service = new AdvertisingIdService("id-1", false);
        prepare(service, null, null);
        Application app = start();
        awaitAdvertisingId("");
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The looper is driven in 50 rounds of 100 ms; the ID staying id-1 shows the changed
        // service was not asked again in that time.
        service.advertisingId = "id-2";
        awaitAdvertisingId("id-1");
        assertEquals("id-1", game.getAdvertisingId());
    }

    @Test
    public void advertisingNeedsPlayStore() throws Exception {
        prepare(new AdvertisingIdService("id-1", true), null, null);
        shadowOf(((Context) ActivityThread.currentActivityThread().getSystemContext()).getPackageManager()).deletePackage("com.android.vending");
        start();
        // The ID never leaves empty here, so the wait runs all 50 rounds.
        awaitAdvertisingId("");
        assertEquals("", game.getAdvertisingId());
        assertTrue(game.isAdTrackingEnabled());
    }

    @Test
    public void installReferrerLookedUpAtStartAndStored() {
        prepare(null, new InstallReferrerService("utm_source=a"), null);
        Application app = start();
        assertEquals("utm_source=a", game.getInstallReferrer());
        assertEquals("utm_source=a", app.getSharedPreferences("data_install_referrer", 0).getString("install_referrer", null));
    }

    @Test
    public void installReferrerNeedsPlayStore() {
        // No prepare, so no Play Store package exists.
        start();
        assertEquals("", game.getInstallReferrer());
    }

    @Test
    public void installReferrerReadTriedThreeTimes() {
        // One-element array lets the anonymous subclass count calls.
        int[] reads = {0};
        prepare(null, new InstallReferrerService("utm_source=a") {
            @Override
            public Bundle c(Bundle request) {
                reads[0]++;
                throw new IllegalStateException();
            }
        }, null);
        start();
        // Three failed reads, then the referrer falls back to empty.
        assertEquals(3, reads[0]);
        assertEquals("", game.getInstallReferrer());
    }

    @Test
    public void storedInstallReferrerLookedUpAgainOnlyWhenForced() {
        InstallReferrerService service = new InstallReferrerService("utm_source=a");
        prepare(null, service, null);
        InstallReferrerHelper helper = new InstallReferrerHelper(start());
        service.installReferrer = "utm_source=b";
        // Unforced, the stored referrer is kept though the service now answers utm_source=b.
        helper.updateInstallReferrer(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=a", game.getInstallReferrer());
        // Forced, the service is asked again and its new answer replaces it.
        helper.updateInstallReferrer(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=b", game.getInstallReferrer());
    }

}
