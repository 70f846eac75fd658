package sysatec.blast.casual.marble.game;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * Stand-in for the Play Store's install-referrer service, another program of the device: the
 * library's own binder stub, answering the referrer it is given.
 */
public class InstallReferrerService extends IGetInstallReferrerService.Stub {

    public String installReferrer;

    public InstallReferrerService(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", installReferrer);
        return answer;
    }

}
