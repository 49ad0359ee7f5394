/*
 * Payment handler that runs a transaction through the Paytm SDK's TransactionManager. startPay
 * stores the callback and builds a PaytmOrder from the JSON payload. It then registers an
 * ActionManager listener under 21009 and starts the transaction with that same request code. The
 * outcome can therefore arrive either through that listener or through PaytmTransCallback. Both
 * paths end in finishPay, which removes the listener before passing the code and message to the
 * stored callback.
 */
package com.lorsato.column.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.TransactionManager;
import com.lorsato.column.ActionManager;
import com.lorsato.column.Callbacks.CodeCallback;
import com.lorsato.column.JsonUtil;
import com.lorsato.column.LogUtil;
import com.lorsato.column.model.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmSDK extends PaytmBase {
    @Override
    public String getName() {
        return "PaytmSDK";
    }

    private PaytmOrder createOrder(String payInfo) {
        // The payload JSON is mapped onto CPtmOrder. A missing order_id makes this return null,
        // which startPay reports as code 38 before any listener is registered.
        JsonBean.CPtmOrder ptmOrder = JsonUtil.fromJson(payInfo, JsonBean.CPtmOrder.class);
        if (ptmOrder.order_id == null)
            return null;

        return new PaytmOrder(ptmOrder.order_id, ptmOrder.mid, ptmOrder.txn_token
                , ptmOrder.txn_amount,ptmOrder.callback_url);
    }

    @Override
    public void finishPay(int code, String msg) {
        // The listener is removed before the callback runs, so a callback that starts a new
        // payment keeps its new 21009 listener.
        LogUtil.logDebug("---- PaytmSDK ", " end pay ");
        ActionManager.getInstance().unregister(21009);

        super.finishPay(code, msg);
    }

    @Override
    public void startPay(Activity activity, String payInfo, CodeCallback payCallback) {
        // Calling super first stores the callback, so the early code 38 failure below can still be
        // reported to the caller.
        super.startPay(activity, payInfo, payCallback);

        LogUtil.logDebug("---- PaytmSDK ", " CreatePaytmOrder ");
        PaytmOrder paytmOrder = createOrder(payInfo);
        if (paytmOrder == null) {
            LogUtil.logDebug("---- PaytmSDK ", " paytmOrder is null ");
            finishPay(38, "RESPMSG=paytmOrder is null");
            return;
        }

        LogUtil.logDebug("---- PaytmSDK ", " register onActivityResult ");
        ActionManager.ActionListener resultListener = new ActionManager.ActionListener() {
            @Override
            public void run(ActionManager.ActionResult result) {
                LogUtil.logDebug("---- PaytmSDK ", " onActivityResult: " + result);
                Intent resultData = result.data;
                // Code 39 carries the SDK's merchant message followed directly by its response
                // text, joined with no separator.
                if (resultData != null) {
                    finishPay(39, resultData.getStringExtra("nativeSdkForMerchantMessage")
                            + resultData.getStringExtra("response"));
                }
                else {
                    LogUtil.logDebug("---- PaytmSDK ", " onActivityResult, resData is null");
                    finishPay(39, "\"STATUS\":\"TXN_FAILURE\",\"RESPCODE\":\"141\",\"RESPMSG\":\"onActivityResult data is null\"");
                }
            }
        };
        // The same number is passed to startTransaction below, which ties this listener to that
        // transaction's activity result.
        ActionManager.getInstance().register(21009, resultListener);

        LogUtil.logDebug("---- PaytmSDK ", " create TransactionManager ");
        TransactionManager transactionManager = new TransactionManager(paytmOrder, new PaytmTransCallback(this));
        try {
            JSONObject jsonObject = new JSONObject(payInfo);
            // Only the exact strings "true" and "false" change app invoke, and any other value
            // leaves the manager's setting as it was. A missing key is only logged, and the
            // payment still starts.
            String appInvokeStr = jsonObject.getString("enable_app_invoke");
            if (appInvokeStr.equals("true")) {
                LogUtil.logDebug("---- PaytmSDK ", " setAppInvokeEnabled is true ");
                transactionManager.setAppInvokeEnabled(true);
            }
            else if (appInvokeStr.equals("false")) {
                LogUtil.logDebug("---- PaytmSDK ", " setAppInvokeEnabled is false ");
                transactionManager.setAppInvokeEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("---- PaytmSDK ", " payStart JSONException: " + e.getMessage());
        }

        LogUtil.logDebug("---- PaytmSDK ", " start pay ");
        transactionManager.startTransaction(activity, 21009);
    }

    @Override
    public void clearCallback() {
        super.clearCallback();
    }
}
