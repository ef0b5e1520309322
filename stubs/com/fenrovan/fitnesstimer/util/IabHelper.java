package com.fenrovan.fitnesstimer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play billing helper (no billing service is rebuilt here). Its store lists one
 * item, holds no purchase and ends every purchase flow unpaid, unless a test's own call to
 * setPurchased says otherwise. Callbacks come back on the main thread after the call returns.
 */
public class IabHelper {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;

    private static final String PREMIUM_SKU = "sku_premium";
    private static final String PREMIUM_DESCRIPTION = "Premium: the timer without ads";
    private static final Set<String> sPurchased = new HashSet<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** For tests only: whether the store holds a purchase of sku. */
    public static void setPurchased(String sku, boolean purchased) {
        if (purchased) {
            sPurchased.add(sku);
        } else {
            sPurchased.remove(sku);
        }
    }

    /**
     * Ignores both arguments, unlike the real helper, which uses the key to verify purchases.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(() -> {
            mSetupDone = true;
            listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (String sku : sPurchased) {
            inventory.mPurchases.put(sku, new Purchase(sku));
        }
        if (querySkuDetails && moreSkus != null && moreSkus.contains(PREMIUM_SKU)) {
            inventory.mSkuDetails.put(PREMIUM_SKU, new SkuDetails(PREMIUM_DESCRIPTION));
        }
        mHandler.post(() -> listener.onQueryInventoryFinished(
                new IabResult(RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final boolean paid = sPurchased.contains(sku);
        mHandler.post(() -> listener.onIabPurchaseFinished(paid
                ? new IabResult(RESULT_OK, "Purchase successful.")
                : new IabResult(RESULT_USER_CANCELED, "Purchase ended unpaid."),
                paid ? new Purchase(sku) : null));
    }

    /** No purchase screen is started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false; the real helper returns true for its own purchase request code.
        return false;
    }
}
