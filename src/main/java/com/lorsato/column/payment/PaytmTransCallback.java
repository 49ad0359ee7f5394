package com.lorsato.column.payment;

import android.os.Bundle;

import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.lorsato.column.LogUtil;

/**
 * Maps each Paytm SDK outcome to a code from 30 to 37 and delivers it once to its PaytmSDK.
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

    /**
     * Clearing the handler after the first delivery makes later SDK callbacks no-ops, so only one
     * result per transaction reaches finishPay.
     */
    public void deliverResult(int code, String msg) {
        if (payHandler != null) {
            payHandler.finishPay(code, msg);
            clearHandler();
        }
    }

    @Override
    public void onTransactionResponse(Bundle bundle) {
        // The whole Bundle text is the message for code 30, whatever its status fields say.
        String msg = bundle.toString();
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onTransactionResponse： " + msg);
        deliverResult(30, msg);
    }

    @Override
    public void onErrorProceed(String s) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onErrorProceed： " + s);
        deliverResult(32, "RESPMSG=" + s);
    }

    @Override
    public void onTransactionCancel(String s, Bundle bundle) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onTransactionCancel： , inErrorMessage：" + s);
        deliverResult(37, "RESPMSG=" + s);
    }

    @Override
    public void onBackPressedCancelTransaction() {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " onBackPressedCancelTransaction ");
        deliverResult(36, "RESPMSG=on back pressed cancel transaction");
    }

    @Override
    public void clientAuthenticationFailed(String s) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " clientAuthenticationFailed： " + s);
        deliverResult(33, "RESPMSG=" + s);
    }

    public void clearHandler() {
        payHandler = null;
    }

    @Override
    public void someUIErrorOccurred(String s) {
        LogUtil.logDebug("---- PaytmSDKTransCb ", " someUIErrorOccurred： " + s);
        deliverResult(34, "RESPMSG=" + s);
    }
}
