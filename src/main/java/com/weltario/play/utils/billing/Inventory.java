/*
 * Holds purchases by SKU in a HashMap, so a later purchase of the same SKU replaces the earlier
 * one; only classes in the billing package can add to it.
 */
package com.weltario.play.utils.billing;

import java.util.HashMap;
import java.util.Map;

/** The owned, unconsumed purchases by SKU. */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public boolean hasPurchase(String sku) { return purchases.containsKey(sku); }
    public Purchase getPurchase(String sku) { return purchases.get(sku); }
    void addPurchase(Purchase p) { purchases.put(p.sku, p); }
}
