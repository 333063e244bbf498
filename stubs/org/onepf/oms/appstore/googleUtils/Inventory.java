/*
 * Stand-in for OpenIAB's inventory of owned items (the library is served by no registry here):
 * the billing stand-in's inventory holds nothing.
 */
package org.onepf.oms.appstore.googleUtils;

public class Inventory {
    public Purchase getPurchase(String sku) {
        return null;
    }
}
