package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Paytm's transaction manager. Payment is billing and is not rebuilt: nothing is
 * ever paid here. With app invoke on, the payment app's screen is started for result (only its
 * answer, given by a test, says otherwise); without it the transaction answers as failed.
 */
public class TransactionManager {
    private static final String ACTION_PAY = "com.paytm.pgsdk.PAY";
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;
    private boolean appInvokeEnabled = false;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setAppInvokeEnabled(boolean appInvokeEnabled) {
        this.appInvokeEnabled = appInvokeEnabled;
    }

    public void startTransaction(Activity activity, int requestCode) {
        if (appInvokeEnabled) {
            Intent intent = new Intent(ACTION_PAY)
                    .putExtra("orderid", order.orderId)
                    .putExtra("mid", order.mid)
                    .putExtra("txnToken", order.txnToken)
                    .putExtra("amount", order.amount)
                    .putExtra("callbackUrl", order.callbackUrl);
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("ORDERID", order.orderId);
        bundle.putString("TXNAMOUNT", order.amount);
        bundle.putString("STATUS", "TXN_FAILURE");
        bundle.putString("RESPMSG", "Transaction not paid");
        // Called before startTransaction returns; the real SDK answers later, after its checkout
        // screen.
        callback.onTransactionResponse(bundle);
    }
}
