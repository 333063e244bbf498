/*
 * Stand-in for OpenIAB's SKU map (the library is served by no registry here): the billing
 * stand-in asks no store, so the mapping is taken and not kept.
 */
package org.onepf.oms;

public class SkuManager {
    private static final SkuManager INSTANCE = new SkuManager();

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        return this;
    }
}
