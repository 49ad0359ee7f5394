/*
 * Single entry point for payments. startPay stores the caller's callback, and pay then reads
 * pay_type from the JSON payload to pick or reuse a PaytmBase handler and start it. The handler's
 * results come back through onPayResult to that stored callback. Only the type "PaytmSDK" creates
 * a handler, so any other type, or JSON that fails to parse, leaves no handler and is reported
 * with code 38.
 */
package com.lorsato.column.payment;

import android.app.Activity;
import android.util.Log;

import com.lorsato.column.Callbacks.CodeCallback;
import com.lorsato.column.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmHelper {
    static PaytmHelper instance = null;

    public static PaytmHelper getInstance() {
        if (instance == null) {
            instance = new PaytmHelper();
        }
        return instance;
    }

    private PaytmHelper() {

    }

    private PaytmBase handler = null;
    private CodeCallback callback = null;

    private void notifyCallback(int code, String msg) {
        if (callback != null) {
            callback.run(code, msg);
        }
    }

    private void pay(Activity activity, String payInfo) {
        refreshPayHandler(payInfo);
        if (handler == null) {
            LogUtil.logDebug("---- PaytmHelper ", " payHandler is null ");
            notifyCallback(38, "RESPMSG=payHandler is null");
            return ;
        }

        handler.startPay(activity, payInfo, this::onPayResult);
    }

    private void refreshPayHandler(String payInfo) {
        try {
            JSONObject jsonObject = new JSONObject(payInfo);
            String payType = jsonObject.getString("pay_type");
            // A handler whose getName matches the requested type is reused, so two "PaytmSDK"
            // payments in a row share one PaytmSDK instance.
            if (handler != null && handler.getName().equals(payType)) {
                return ;
            }

            // The old handler's callback is cleared first, so late results from a replaced handler
            // cannot reach the new payment's callback.
            releaseHandler();
            if ("PaytmSDK".equals(payType)) {
                handler = new PaytmSDK();
            }
            else {
                Log.e("---- PaytmHelper ", " The payment type does not exist !!!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("---- PaytmHelper ", " refreshPayHandler JSONException: " + e.getMessage());
            releaseHandler();
        }
    }

    private void releaseHandler() {
        if (handler != null) {
            handler.clearCallback();
            handler = null;
        }
    }

    private void onPayResult(int code, String msg) {
        notifyCallback(code, msg);
    }

    public void startPay(Activity activity, String payloadData, CodeCallback payCallback) {
        // The callback is replaced before pay runs, so an immediate failure such as code 38
        // already reaches this caller.
        callback = payCallback;
        pay(activity, payloadData);
    }
}
