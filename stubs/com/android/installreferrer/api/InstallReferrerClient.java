package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Stand-in for Google Play's install referrer client (a store service, not rebuilt): it answers
 * as the store does for an install that came with no referrer.
 */
public class InstallReferrerClient {
    public static class InstallReferrerResponse {
        public static final int OK = 0;
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        // Reports OK without binding any service, where the Play library may report failure codes.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        long installBegin = 0;
        try {
            installBegin = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Referrer fixed, click time 0, nothing read from Play.
        return new ReferrerDetails("utm_source=google-play&utm_medium=organic", 0, installBegin);
    }

    public void endConnection() {
    }
}
