// Stand-in for the store's billing service (not rebuilt here): the answer to an inventory query.
package com.sydarex.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the player owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory(Iterable<Purchase> owned) {
        for (Purchase p : owned) {
            purchases.put(p.getSku(), p);
        }
    }

    /** The owned purchase of sku, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
