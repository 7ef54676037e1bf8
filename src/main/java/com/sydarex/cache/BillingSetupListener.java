/*
 * Handles the end of billing setup: on success it registers a receiver for purchase-update
 * broadcasts, then starts an asynchronous inventory query over every SKU in ALL_SKUS, whose
 * results go to the activity's inventory listener.
 */
package com.sydarex.cache;

import android.content.IntentFilter;
import android.util.Log;

import java.util.Arrays;

class BillingSetupListener implements com.sydarex.billing.SetupFinishedListener {
    final GameActivity activity;

    BillingSetupListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(com.sydarex.billing.PurchaseResult result) {
        Log.d("onCreate", "Setup finished.");
        if (!result.isSuccess()) {
            this.activity.showError("Problem setting up in-app billing: " + result);
            return;
        }
        // Without a helper no query can be made, so the receiver is not registered either.
        if (this.activity.billingHelper == null) {
            return;
        }
        this.activity.billingReceiver = new com.sydarex.billing.BillingReceiver(this.activity);
        this.activity.registerReceiver(this.activity.billingReceiver, new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
        Log.d("onCreate", "Setup successful. Querying inventory.");
        this.activity.billingHelper.queryInventoryAsync(true, Arrays.asList(GameActivity.ALL_SKUS), this.activity.mGotInventoryListener);
    }
}
