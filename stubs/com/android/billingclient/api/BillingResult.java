// Stand-in for Google Play Billing: a response code.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() { return responseCode; }

    public static Builder newBuilder() { return new Builder(); }

    /**
     * Holds only a response code, without the library's debug message.
     */
    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) { this.responseCode = responseCode; return this; }
        public BillingResult build() { return new BillingResult(responseCode); }
    }
}
