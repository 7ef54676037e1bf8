// Stand-in for the store's billing service (not rebuilt here): hears the store's purchase broadcasts.
package com.sydarex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the store's PURCHASES_UPDATED broadcast on to its listener, which queries the inventory
 * again.
 */
public class BillingReceiver extends BroadcastReceiver {
    public interface Listener {
        void receivedBroadcast();
    }

    private final Listener listener;

    public BillingReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
