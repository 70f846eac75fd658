package sysatec.blast.casual.marble.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

/**
 * The start: Robolectric, the host, creates GameApp from the manifest on a device that has the
 * given stand-ins, then calls each CoreDataProvider job as the game would and prints the results.
 * mvn -q test -Dtest=StartGame [-DadvertisingId=.. -DlimitAdTracking=.. -DinstallReferrer=.. -DandroidId=..]
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartGame {

    @Test
    public void start() throws Exception {
        String advertisingId = System.getProperty("advertisingId");
        String referrer = System.getProperty("installReferrer");
        prepare(advertisingId == null ? null : new AdvertisingIdService(advertisingId, Boolean.getBoolean("limitAdTracking")),
                referrer == null ? null : new InstallReferrerService(referrer), System.getProperty("androidId"));
        CoreDataProvider game = CoreDataProvider.getInstance();
        Application app = RuntimeEnvironment.getApplication();
        awaitAdvertisingId(advertisingId == null ? null : "");
        System.out.println("getPackageName: " + game.getPackageName());
        System.out.println("getVersionCode: " + game.getVersionCode());
        System.out.println("getAndroidId: " + game.getAndroidId());
        System.out.println("getLanguage: " + game.getLanguage());
        System.out.println("getOSVersion: " + game.getOSVersion());
        System.out.println("getTimezone: " + game.getTimezone());
        System.out.println("getInstallReferrer: " + game.getInstallReferrer());
        System.out.println("getAdvertisingId: " + game.getAdvertisingId());
        System.out.println("isAdTrackingEnabled: " + game.isAdTrackingEnabled());
        game.openRating();
        Intent rating = shadowOf(app).getNextStartedActivity();
        System.out.println("openRating: " + (rating == null ? "" : rating.getData() + " " + rating.getComponent().flattenToString()));
    }

    /**
     * Gives the device, before GameApp is created, the Android ID and each stand-in that is not
     * null, with the Play Store package that both need.
     */
    static void prepare(AdvertisingIdService advertising, InstallReferrerService referrer, String androidId) {
        Context system = ActivityThread.currentActivityThread().getSystemContext();
        if (androidId != null) {
            Settings.Secure.putString(system.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        if (advertising == null && referrer == null) {
            return;
        }
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(system.getPackageManager()).installPackage(store);
        ShadowApplication services = shadowOf(new Application());
        String action = "com.google.android.gms.ads.identifier.service.START";
        if (advertising != null) {
            services.setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage("com.google.android.gms"),
                    new ComponentName("com.google.android.gms", "AdvertisingIdService"), advertising);
        } else {
            services.declareActionUnbindable(action);
        }
        if (referrer != null) {
            ComponentName component = new ComponentName("com.android.vending",
                    "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
            Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component);
            ResolveInfo info = new ResolveInfo();
            info.serviceInfo = new ServiceInfo();
            info.serviceInfo.packageName = component.getPackageName();
            info.serviceInfo.name = component.getClassName();
            shadowOf(system.getPackageManager()).addResolveInfoForIntent(intent, info);
            services.setComponentNameAndServiceForBindServiceForIntent(intent, component, referrer);
        }
    }

    /**
     * Runs the main looper, where service connections arrive, until the advertising ID is no
     * longer old; five seconds at most.
     */
    static void awaitAdvertisingId(String old) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && CoreDataProvider.getInstance().getAdvertisingId().equals(old); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

}
