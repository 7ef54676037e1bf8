// Stand-in for the store's billing service (not rebuilt here): told when billing setup ends.
package com.sydarex.billing;

public interface SetupFinishedListener {
    void onSetupFinished(PurchaseResult result);
}
