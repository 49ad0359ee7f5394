package com.appsflyer.attribution;

/**
 * Stand-in for AppsFlyer's request listener (attribution service, not rebuilt).
 */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String error);
}
