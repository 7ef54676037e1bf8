// Stand-in for the store's billing service (not rebuilt here): told when a purchase flow ends.
package com.sydarex.billing;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(PurchaseResult result, Purchase purchase);
}
