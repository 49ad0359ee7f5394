package com.appsflyer;

import java.util.Map;

/**
 * Stand-in for AppsFlyer's conversion listener (attribution service, not rebuilt).
 */
public interface AppsFlyerConversionListener {
    /**
     * Lacks onAppOpenAttribution and onAttributionFailure, which the real interface has.
     */
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String error);
}
