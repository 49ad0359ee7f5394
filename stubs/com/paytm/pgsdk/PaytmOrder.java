package com.paytm.pgsdk;

/**
 * Stand-in for Paytm's order (a payment service, not rebuilt).
 */
public class PaytmOrder {
    final String orderId;
    final String mid;
    final String txnToken;
    final String amount;
    final String callbackUrl;

    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
        this.callbackUrl = callbackUrl;
    }
}
