/*
 * Handles the result of a purchase flow. Failures show a message and end loading. Successful
 * purchases are first checked with consumePurchase; hint packs are then passed on to consumption,
 * whose listener finishes the flow, while premium, unlock2 and stage SKUs are applied directly: a
 * static flag or opened stage is set, a marker is stored in save data, and the purchase flow and
 * loading state are closed.
 */
package com.sydarex.cache;

import android.util.Log;
import android.widget.Toast;

import com.sydarex.bendthelight.R;

class PurchaseListener implements com.sydarex.billing.PurchaseFinishedListener {
    final GameActivity activity;

    PurchaseListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(com.sydarex.billing.PurchaseResult result, com.sydarex.billing.Purchase purchase) {
        int require;

        Log.d("mPurchaseFinishedListener", "Purchase finished: " + result + ", purchase: " + purchase);
        // With no billing helper the result is dropped without clearing the loading state.
        if (this.activity.billingHelper == null) {
            return;
        }
        if (result.isFailure()) {
            // Response 7 shows the youalreadyhaveit string as a toast, response -1005 shows
            // nothing, and any other failure shows the full result as an error.
            if (result.getResponse() == 7) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.youalreadyhaveit), Toast.LENGTH_LONG).show();
            } else if (result.getResponse() != -1005) {
                this.activity.showError("Error purchasing: " + result);
            }
            this.activity.setLoading(false);
        } else if (!this.activity.consumePurchase(purchase)) {
            this.activity.showError("Error purchasing. Authenticity verification failed.");
            this.activity.setLoading(false);
        } else {
            Log.d("mPurchaseFinishedListener", "Purchase successful.");
            // -1 marks that no stage SKU matched; only a stage branch sets a positive stage
            // number.
            require = -1;
            if (purchase.getSku().equals("hints40") || purchase.getSku().equals("hints100") || purchase.getSku().equals("hints200") || purchase.getSku().equals("hints500") || purchase.getSku().equals("hints1500")) {
                Log.d("mPurchaseFinishedListener", "Purchase is hints. Starting hints consumption.");
                // Loading stays on here; ConsumeListener credits the hints and clears it after the
                // consume completes.
                this.activity.billingHelper.consumeAsync(purchase, this.activity.consumeFinishedListener);
            } else if (purchase.getSku().equals("premium")) {
                Log.d("mPurchaseFinishedListener", "Purchase is premium upgrade. Congratulating user.");
                this.activity.showMessage(this.activity.getResources().getString(R.string.dialog_thanks_text1));
                // Premium is recorded both in the static isPremium flag and as a save-data marker,
                // and the ad view, if any, is hidden; 8 is View.GONE.
                GameActivity.isPremium = true;
                if (!(this.activity.gameView == null || this.activity.gameView.saveData == null)) {
                    this.activity.gameView.saveData.putInt("purchase.premium", 224);
                }
                if (!(this.activity.adView == null)) {
                    this.activity.adView.setVisibility(8);
                }
                this.activity.onPurchaseComplete();
                this.activity.setLoading(false);
            } else if (purchase.getSku().equals("unlock2")) {
                Log.d("mPurchaseFinishedListener", "Purchase is unlock2 upgrade. Congratulating user.");
                this.activity.showMessage(this.activity.getResources().getString(R.string.dialog_thanks_text1));
                // Unlock2 sets isPart2Unlocked and, when save data is present, stores its marker
                // and refreshes progress.
                GameActivity.isPart2Unlocked = true;
                if (!(this.activity.gameView == null || this.activity.gameView.saveData == null)) {
                    this.activity.gameView.saveData.putInt("purchase.part2", 23);
                    this.activity.gameView.refreshProgress();
                }
                this.activity.onPurchaseComplete();
                this.activity.setLoading(false);
            } else if (purchase.getSku().equals("stage2")) {
                // Each stageN SKU sets require to N, e.g. stage9 gives 9.
                require = 2;
            } else if (purchase.getSku().equals("stage3")) {
                require = 3;
            } else if (purchase.getSku().equals("stage4")) {
                require = 4;
            } else if (purchase.getSku().equals("stage5")) {
                require = 5;
            } else if (purchase.getSku().equals("stage6")) {
                require = 6;
            } else if (purchase.getSku().equals("stage7")) {
                require = 7;
            } else if (purchase.getSku().equals("stage8")) {
                require = 8;
            } else if (purchase.getSku().equals("stage9")) {
                require = 9;
            } else if (purchase.getSku().equals("stage10")) {
                require = 10;
            } else if (purchase.getSku().equals("stage11")) {
                require = 11;
            } else if (purchase.getSku().equals("stage12")) {
                require = 12;
            } else if (purchase.getSku().equals("stage13")) {
                require = 13;
            } else if (purchase.getSku().equals("stage14")) {
                require = 14;
            }
            // Stage purchases open the stage, store a marker under purchase.stage plus the number,
            // e.g. purchase.stage9, and refresh progress. An SKU matching no branch leaves require
            // at -1, so nothing further happens for it.
            if (require > 0) {
                Log.d("mPurchaseFinishedListener", "Purchase is OpenStage upgrade. Congratulating user.");
                this.activity.showMessage(this.activity.getResources().getString(R.string.dialog_thanks_text1));
                this.activity.markStageOpened(require);
                if (!(this.activity.gameView == null || this.activity.gameView.saveData == null)) {
                    this.activity.gameView.saveData.putInt("purchase.stage" + require, 422);
                    this.activity.gameView.refreshProgress();
                }
                this.activity.onPurchaseComplete();
                this.activity.setLoading(false);
            }
        }
    }
}
