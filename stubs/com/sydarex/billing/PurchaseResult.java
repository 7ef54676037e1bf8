// Stand-in for the store's billing service (not rebuilt here): the outcome of a billing call.
package com.sydarex.billing;

/**
 * A billing response code and its message; 0 is success.
 */
public class PurchaseResult {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public PurchaseResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}
