/*
 * Gathers two pieces of install attribution in parallel. init resets the shared CTransfer and both
 * answered flags, stores the callback, then starts the AppsFlyer SDK and a connection to the
 * install referrer. Each listener fills its JSON field, or leaves it null on failure, then reports
 * to onAnswer. logEvent and getInfo use the same AppsFlyerLib singleton. getInfo reads the context
 * that init stores, so init must run first.
 */
package com.lorsato.column.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lorsato.column.AndroidUtils;
import com.lorsato.column.Callbacks;
import com.lorsato.column.Constants;
import com.lorsato.column.JsonUtil;
import com.lorsato.column.LogUtil;
import com.lorsato.column.model.JsonBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts AppsFlyer and reads Google Play's install referrer; once both have answered (or failed),
 * the transfer data goes once to the callback given to init.
 */
public class AppsFlyerHelper {
    private static final String TAG = "--- AppsFlyerHelper";
    static AppsFlyerHelper instance = null;

    public static AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    private Context context;
    /**
     * Stays null until conversion data arrives; getInfo then reports null.
     */
    private Map<String, Object> conversionData;
    private JsonBean.CTransfer transfer;
    private boolean afAnswered;
    private boolean ggAnswered;
    private Callbacks.TransferCallback callback;

    public void init(Activity activity, boolean debug, Callbacks.TransferCallback transferCallback) {
        // The application context, which outlives the activity, is what the SDK and the referrer
        // client keep.
        context = activity.getApplicationContext();
        transfer = new JsonBean.CTransfer();
        afAnswered = false;
        ggAnswered = false;
        callback = transferCallback;

        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(debug);
        appsFlyer.init(Constants.apiKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                conversionData = data;
                transfer.AfJson = JsonUtil.toJson(data);
                onAnswer(true);
            }

            @Override
            public void onConversionDataFail(String error) {
                LogUtil.logDebug(TAG, "--- onConversionDataFail: %s", error);
                // A failure still counts as an answer, so the callback isn't held back; AfJson
                // stays null.
                onAnswer(true);
            }
        }, context);
        appsFlyer.start(activity);

        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails details = referrerClient.getInstallReferrer();
                        Map<String, Object> referrer = new HashMap<>();
                        referrer.put("installReferrer", details.getInstallReferrer());
                        // The referrer string plus two timestamps in seconds, serialised together
                        // into GgJson.
                        referrer.put("referrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds());
                        referrer.put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
                        transfer.GgJson = JsonUtil.toJson(referrer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.logDebug(TAG, "--- install referrer response: %d", responseCode);
                }
                // The connection is closed for every response code before the answer is reported.
                referrerClient.endConnection();
                onAnswer(false);
            }
        });
    }

    /**
     * synchronized because the two listeners can call in on different threads. Setting a flag,
     * checking both flags and taking the callback then happen as one step.
     */
    private synchronized void onAnswer(boolean fromAppsFlyer) {
        if (fromAppsFlyer) afAnswered = true;
        else ggAnswered = true;
        if (afAnswered && ggAnswered && callback != null) {
            Callbacks.TransferCallback done = callback;
            // Cleared before the run, so a repeated answer, such as a second conversion callback,
            // doesn't deliver again until init sets a new callback.
            callback = null;
            done.run(transfer);
        }
    }

    /**
     * data has FbEvent's shape: "name" and "params". 0 once logged, the SDK's code on failure, 6
     * without a name.
     */
    public void logEvent(Context context, String data, Callbacks.CodeCallback codeCallback) {
        // name defaults to "", so JSON with no "name" key also ends in code 6, as does JSON that
        // JsonUtil returns as null.
        JsonBean.CEventInfo event = JsonUtil.fromJson(data, JsonBean.CEventInfo.class);
        if (event == null || AndroidUtils.isEmpty(event.name)) {
            codeCallback.run(6, "--- event has no name: " + data);
            return;
        }
        // Only name and params are sent to the SDK.
        AppsFlyerLib.getInstance().logEvent(context, event.name, event.params, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                codeCallback.run(0, event.name);
            }

            @Override
            public void onError(int code, String error) {
                // The SDK's own error code and message are passed on unchanged.
                codeCallback.run(code, error);
            }
        });
    }

    /**
     * The SDK's id for this install and the conversion data held.
     */
    public String getInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        info.put("conversionData", conversionData);
        return JsonUtil.toJson(info);
    }
}
