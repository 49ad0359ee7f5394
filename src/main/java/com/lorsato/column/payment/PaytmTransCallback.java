package com.lorsato.column.payment;

import android.os.Bundle;

import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.lorsato.column.LogUtil;

/**
 * Receives the SDK's transaction callbacks for one PaytmSDK handler and turns each outcome into a
 * result code for its finishPay. The codes are 30 for a response, 31 for no network, 32 for an
 * error proceed, 33 for an authentication failure, 34 for a UI error, 36 for a back press and 37
 * for a cancel. deliverResult drops the handler after the first delivery, so only the first
 * outcome received here reaches finishPay.
 */
public class PaytmTransCallback implements PaytmPaymentTransactionCallback {
    @Override
    public void networkNotAvailable() {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " networkNotAvailable ");
        deliverResult(31, "RESPMSG=network not available");
    }

    private PaytmSDK payHandler = null;
    public PaytmTransCallback(PaytmSDK payHandler) {
        this.payHandler = payHandler;
    }

    public void deliverResult(int code, String msg) {
        if (payHandler != null) {
            payHandler.finishPay(code, msg);
            // Clearing after finishPay means a second callback from the same transaction finds
            // payHandler null and does nothing.
            clearHandler();
        }
    }

    @Override
    public void onTransactionResponse(Bundle bundle) {
        // The whole Bundle is passed on as its toString text rather than as separate fields.
        String msg = bundle.toString();
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onTransactionResponse： " + msg);
        deliverResult(30, msg);
    }

    @Override
    public void onErrorProceed(String errorMessage) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onErrorProceed： " + errorMessage);
        deliverResult(32, "RESPMSG=" + errorMessage);
    }

    @Override
    public void onTransactionCancel(String errorMessage, Bundle bundle) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onTransactionCancel： , inErrorMessage：" + errorMessage);
        deliverResult(37, "RESPMSG=" + errorMessage);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onBackPressedCancelTransaction ");
        deliverResult(36, "RESPMSG=on back pressed cancel transaction");
    }

    @Override
    public void clientAuthenticationFailed(String errorMessage) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " clientAuthenticationFailed： " + errorMessage);
        deliverResult(33, "RESPMSG=" + errorMessage);
    }

    public void clearHandler() {
        payHandler = null;
    }

    @Override
    public void someUIErrorOccurred(String errorMessage) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " someUIErrorOccurred： " + errorMessage);
        deliverResult(34, "RESPMSG=" + errorMessage);
    }
}
