// Stand-in for the store's billing service (not rebuilt here): told when consuming a purchase ends.
package com.sydarex.billing;

public interface ConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, PurchaseResult result);
}
