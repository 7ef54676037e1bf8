// Stand-in for the store's billing service (not rebuilt here): one purchase of a SKU.
package com.sydarex.billing;

/**
 * A purchase of one SKU, carrying the developer payload the app sent when it started the flow.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ")";
    }
}
