/*
 * Base payment handler that holds the caller's CodeCallback from startPay until finishPay.
 * Subclasses perform the payment itself. finishPay forwards a result only while a callback is
 * held, and clearCallback stops any later result from reaching it.
 */
package com.lorsato.column.payment;

import android.app.Activity;

import com.lorsato.column.Callbacks.CodeCallback;
import com.lorsato.column.LogUtil;

public class PaytmBase {
    public String getName() {
        return "PaytmBase";
    }

    private CodeCallback callback = null;
    public void finishPay(int code, String msg) {
        LogUtil.logDebug("---- PaytmBase ", " end pay ");
        if (callback != null) {
            callback.run(code, msg);
        }
    }

    public void startPay(Activity activity, String payInfo, CodeCallback codeCallback) {
        LogUtil.logDebug("---- PaytmBase ", " start pay ");
        callback = codeCallback;
    }

    public void clearCallback() {
        callback = null;
    }
}
