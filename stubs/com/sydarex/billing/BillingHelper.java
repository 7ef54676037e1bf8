// Stand-in for the store's billing service (not rebuilt here). No store runs on this host, so it
// answers unpaid: setup succeeds, nothing is owned, and every purchase flow ends in a failure,
// unless a test has called approveNextPurchase.
package com.sydarex.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing calls of the app. Like the store's own helper, it answers on the main thread. It keeps
 * the purchases made through it: they are owned until consumed.
 */
public class BillingHelper {
    /** Told when an inventory query ends. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(PurchaseResult result, Inventory inventory);
    }

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<>();
    private boolean approveNext = false;
    private boolean disposed = false;

    /** Test only: lets the next purchase flow succeed, as if the player paid. */
    public void approveNextPurchase() {
        approveNext = true;
    }

    /**
     * Always reports OK without reaching a store.
     */
    public void startSetup(final SetupFinishedListener listener) {
        final PurchaseResult result = new PurchaseResult(PurchaseResult.OK, "Setup successful.");
        mainThread.post(() -> listener.onSetupFinished(result));
    }

    /**
     * Ignores querySkuDetails and skus; the inventory is only a copy of unconsumed purchases made
     * through this object, not the store's record.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(new ArrayList<>(owned));
        final PurchaseResult result = new PurchaseResult(PurchaseResult.OK, "Inventory refresh successful.");
        mainThread.post(() -> listener.onQueryInventoryFinished(result, inventory));
    }

    /**
     * Ignores activity and requestCode; no store screen opens, and the outcome rests only on
     * approveNextPurchase and dispose.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String payload) {
        final PurchaseResult result;
        final Purchase purchase;
        if (disposed || !approveNext) {
            result = new PurchaseResult(PurchaseResult.BILLING_UNAVAILABLE, "Billing is not available on this device.");
            purchase = null;
        } else {
            approveNext = false;
            purchase = new Purchase(sku, payload);
            owned.add(purchase);
            result = new PurchaseResult(PurchaseResult.OK, "Success");
        }
        mainThread.post(() -> listener.onPurchaseFinished(result, purchase));
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        final PurchaseResult result = owned.remove(purchase)
                ? new PurchaseResult(PurchaseResult.OK, "Successful consume of sku " + purchase.getSku())
                : new PurchaseResult(8, "Item not owned: " + purchase.getSku());
        mainThread.post(() -> listener.onConsumeFinished(purchase, result));
    }

    public void dispose() {
        disposed = true;
        approveNext = false;
    }
}
