package com.fenrovan.fitnesstimer.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play billing helper's inventory: the purchases and item details it was given.
 */
public class Inventory {
    final Map<String, Purchase> mPurchases = new HashMap<>();
    final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
