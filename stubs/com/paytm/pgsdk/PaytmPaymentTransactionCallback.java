package com.paytm.pgsdk;

import android.os.Bundle;

/**
 * Stand-in for Paytm's transaction callback (a payment service, not rebuilt).
 */
public interface PaytmPaymentTransactionCallback {
    void onTransactionResponse(Bundle bundle);

    void networkNotAvailable();

    void onErrorProceed(String s);

    void clientAuthenticationFailed(String s);

    void someUIErrorOccurred(String s);

    void onTransactionCancel(String s, Bundle bundle);

    void onBackPressedCancelTransaction();
}
