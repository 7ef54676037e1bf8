/*
 * Finishes a hint purchase after the store has consumed it: a successful consume credits the hint
 * count matching the SKU to the save data and shows a thanks message, and then, whether or not it
 * succeeded, the purchase flow is closed and the loading state cleared.
 */
package com.sydarex.cache;

import android.util.Log;

import com.sydarex.bendthelight.R;

class ConsumeListener implements com.sydarex.billing.ConsumeFinishedListener {
    final GameActivity activity;

    ConsumeListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(com.sydarex.billing.Purchase purchase, com.sydarex.billing.PurchaseResult result) {
        Log.d("mConsumeFinishedListener", "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (this.activity.billingHelper == null) {
            return;
        }
        if (result.isSuccess()) {
            Log.d("mConsumeFinishedListener", "Consumption successful. Provisioning.");
            // Each hint SKU maps to the amount in its name, e.g. hints200 adds 200; other SKUs
            // credit nothing but still reach engineReady.
            if (purchase.getSku().equals("hints40")) {
                grantHints(40);
            } else if (purchase.getSku().equals("hints100")) {
                grantHints(100);
            } else if (purchase.getSku().equals("hints200")) {
                grantHints(200);
            } else if (purchase.getSku().equals("hints500")) {
                grantHints(500);
            } else if (purchase.getSku().equals("hints1500")) {
                grantHints(1500);
            }
            this.activity.engineReady();
        } else {
            this.activity.showError("Error while consuming: " + result);
        }
        // This runs on failure too, so a failed consume also ends the loading state.
        this.activity.onPurchaseComplete();
        this.activity.setLoading(false);
        Log.d("mConsumeFinishedListener", "End consumption flow.");
    }

    private void grantHints(int amount) {
        // Without loaded save data the hints are not credited and no message is shown.
        if (this.activity.gameView != null && this.activity.gameView.saveData != null) {
            this.activity.gameView.saveData.setHints(this.activity.gameView.saveData.getHints() + amount);
            String thanksMsg = activity.getResources().getString(R.string.dialog_thanks_text1);
            // The message reports the new total, e.g. 10 existing hints plus 40 gives 50.
            String detailsMsg = thanksMsg + " " + activity.getResources().getString(R.string.dialog_confhint_text4) + " " + this.activity.gameView.saveData.getHints() + " " + activity.getResources().getString(R.string.dialog_confhint_text5);
            this.activity.showMessage(detailsMsg);
        }
    }
}
