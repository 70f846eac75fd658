/*
 * Fetches the install referrer from the Play referrer service and keeps it in private shared
 * preferences, so later reads come from disk. updateInstallReferrer starts a chain of up to three
 * connection attempts. Each attempt retries from the setup callback after a non-OK response or a
 * failed read. The first successful read saves the string and ends the connection.
 * getInstallReferrer only reads the stored value, returning an empty string until a fetch has
 * succeeded.
 */
package sysatec.blast.casual.marble.game;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReferrerHelper {

    public static final String DATA_INSTALL_REFERRER = "data_install_referrer";
    public static final String KEY_INSTALL_REFERRER = "install_referrer";

    private final SharedPreferences sharedPreferences;
    private final InstallReferrerClient installReferrerClient;

    InstallReferrerHelper(Application application) {
        this.sharedPreferences = application.getSharedPreferences(DATA_INSTALL_REFERRER, Context.MODE_PRIVATE);
        this.installReferrerClient = InstallReferrerClient.newBuilder(application).build();
    }

    public void updateInstallReferrer(boolean force) {
        // Skips the service once a referrer is stored, unless force is set.
        if (force || !sharedPreferences.contains(KEY_INSTALL_REFERRER)) {
            startConnection(0, 3);
        }
    }

    /**
     * index counts attempts already made; with maxCount 3 the connection runs for index 0, 1 and
     * 2, and index 3 takes the else branch.
     */
    private void startConnection(final int index, final int maxCount) {
        if (index < maxCount) {
            installReferrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        try {
                            // commit writes synchronously, so the key exists at once and later
                            // updateInstallReferrer calls without force skip the fetch.
                            sharedPreferences.edit().putString(
                                    KEY_INSTALL_REFERRER,
                                    installReferrerClient.getInstallReferrer().getInstallReferrer()
                            ).commit();
                            installReferrerClient.endConnection();
                            return;
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                    // Reached on any non-OK response or when reading or saving throws; the next
                    // attempt starts immediately, with no delay.
                    startConnection(index + 1, maxCount);
                }

                // A disconnect starts no retry.
                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        } else {
            // Every attempt failed: releases the binding that a failed read leaves open.
            installReferrerClient.endConnection();
        }
    }

    public String getInstallReferrer() {
        return sharedPreferences.getString(KEY_INSTALL_REFERRER, "");
    }

}
