package com.android.installreferrer.api;

/**
 * Stand-in for the install referrer's state listener (store service, not rebuilt).
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);
}
