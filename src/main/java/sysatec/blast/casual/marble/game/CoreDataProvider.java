/*
 * Gathers device, app and advertising details behind one shared instance, and can open the app's
 * store page. initialize must run first: it stores the Application, builds the advertising
 * callback and the install referrer helper, and starts a referrer fetch only when none is stored
 * yet. Every getter here depends on those fields. Referrer and advertising values come from what
 * the helpers have cached, so early calls can see empty values.
 */
package sysatec.blast.casual.marble.game;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;
import java.util.TimeZone;

import sysatec.blast.casual.marble.game.advertising.IAdvertisingCallback;

public class CoreDataProvider {

    private Application application;
    private IAdvertisingCallback advertisingCallback;
    private InstallReferrerHelper installReferrerHelper;

    public void initialize(Application application) {
        this.application = application;
        // Creating the callback also queues its first background read of the advertising details.
        this.advertisingCallback = IAdvertisingCallback.getInstance(application);
        this.installReferrerHelper = new InstallReferrerHelper(application);
        // false means the referrer service is queried only when no referrer has been saved, so
        // later launches reuse the stored value.
        this.installReferrerHelper.updateInstallReferrer(false);
    }

    public static CoreDataProvider getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isAdTrackingEnabled() {
        // Inverts the limit flag, so true means tracking is allowed; the flag starts false, so
        // this returns true until a background read changes it.
        return !advertisingCallback.isLimitAdTrackingEnabled();
    }

    public String getAdvertisingId() {
        return advertisingCallback.getAdvertisingId();
    }

    public String getInstallReferrer() {
        return installReferrerHelper.getInstallReferrer();
    }

    public String getAndroidId() {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    public int getVersionCode() {
        try {
            return application.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Throwable ignored) {
        }
        // Any failure while looking up the package info ends here and yields 0.
        return 0;
    }

    public String getLanguage() {
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        try {
            // Prefers the short name that matches whether daylight time is in effect now, then
            // falls back to the standard-time name, then to an empty string.
            return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
        } catch (Exception ignore) {
        }
        try {
            return tz.getDisplayName(false, TimeZone.SHORT);
        } catch (Exception ignore) {
        }
        return "";
    }

    public void openRating() {
        try {
            final Uri uri = Uri.parse("market://details?id=" + getPackageName());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the activity is started from an Application context
            // rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pins the intent to the store app's activity; if it is absent or the launch throws,
            // the exception is swallowed and nothing opens.
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            application.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The JVM creates the instance once, when getInstance first loads Holder.
     */
    static class Holder {
        public final static CoreDataProvider INSTANCE = new CoreDataProvider();
    }

}
