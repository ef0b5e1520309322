/*
 * Wraps an in-app billing helper as a process-wide singleton that tracks whether the premium item
 * is owned. getInstance builds it once, and startSetup starts the helper's setup. Queries and
 * purchases finish asynchronously through the two listener fields, which update mPremium and
 * mInventory. startSetup, queryInventoryAsnc and checkPremium all overwrite the one mQueryCallback
 * field, so only the most recent caller hears about a query result.
 */
package com.fenrovan.fitnesstimer.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fenrovan.fitnesstimer.R;
import com.fenrovan.fitnesstimer.util.IabHelper;
import com.fenrovan.fitnesstimer.util.IabResult;
import com.fenrovan.fitnesstimer.util.Inventory;
import com.fenrovan.fitnesstimer.util.Purchase;
import com.fenrovan.fitnesstimer.util.SkuDetails;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PremiumHelper {
    public static final String TAG = PremiumHelper.class.toString();

    private static PremiumHelper sInstance;

    private IabHelper mHelper;

    private boolean mPremium;

    public boolean isPremium() {return mPremium; }

    private Inventory mInventory;

    public Inventory getInventory() {
        return mInventory;
    }

    private Activity mActivity;

    private QueryCallback mQueryCallback;

    public static final String SKU_PREMIUM = "sku_premium";

    /**
     * A failed query reaches no callback, so a caller waiting on onResult hears nothing when the
     * query fails. The inventory is stored only when premium is not owned, so price data stays
     * available only to users who can still buy.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) {
                mPremium = inventory.hasPurchase(SKU_PREMIUM);
                if (!mPremium) {
                    mInventory = inventory;
                }
                if (mQueryCallback != null) {
                    mQueryCallback.onResult(result);
                }
            }
        }
    };

    /**
     * Only sets the flag and tells no QueryCallback, so callers read isPremium afterwards to learn
     * the outcome.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }

            if (purchase.getSku().equals(SKU_PREMIUM)) {
                mPremium = true;
            }
        }
    };

    /**
     * Not synchronized. The first Activity passed in is kept for the singleton's lifetime, and
     * later arguments are ignored. If construction throws, the trace is printed and null is
     * returned, and the next call tries again.
     */
    public static PremiumHelper getInstance(Activity activity) {
        if (sInstance == null) {
            try {
                sInstance = new PremiumHelper(activity);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return sInstance;
    }

    private PremiumHelper (Activity activity)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        mActivity = activity;
        Method m = PremiumHelper.class.getMethod("constructKey", Activity.class);
        mHelper = new IabHelper(activity, (String)m.invoke(this, activity));
    }

    /**
     * Concatenates five string resources in order, billing0 to billing4; the constructor passes
     * the result to IabHelper as its key.
     */
    public String constructKey(Activity activity) {
        String sb = activity.getString(R.string.billing0) +
                activity.getString(R.string.billing1) +
                activity.getString(R.string.billing2) +
                activity.getString(R.string.billing3) +
                activity.getString(R.string.billing4);
        return sb;
    }

    /**
     * Returns null before any successful inventory query, and also when premium is already owned,
     * because mInventory is then never stored.
     */
    public SkuDetails getPremiumDetails() {
        SkuDetails skuDetails = null;
        if (mInventory != null) {
            skuDetails = mInventory.getSkuDetails(SKU_PREMIUM);
        }
        return skuDetails;
    }

    public interface QueryCallback {
        public void onSetupFinished (IabResult result);
        public void onResult (IabResult result);
    }

    /**
     * Does nothing once setup is done, and then qb is neither stored nor called, so a repeat
     * caller must not wait on onSetupFinished. A failed setup is logged but still reported through
     * onSetupFinished.
     */
    public void startSetup(QueryCallback qb) {
        if (!mHelper.isSetupDone()) {
            mQueryCallback = qb;

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d(TAG, "Problem setting up In-app Billing: "+ result);
                    }
                    if (mQueryCallback != null) {
                        mQueryCallback.onSetupFinished(result);
                    }
                }
            });
        }
    }

    // handle the purchase result if necessary
    public boolean handleActivityResult (int requestCode, int resultCode, Intent data) {
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passing true with SKU_PREMIUM asks for item details as well, which is what lets
     * getPremiumDetails return data; checkPremium does not ask for them.
     */
    public void queryInventoryAsnc(QueryCallback dialog) {
        mQueryCallback = dialog;
        List<String> additionalsSkuList = new ArrayList<String>();
        additionalsSkuList.add(SKU_PREMIUM);
        mHelper.queryInventoryAsync(true, additionalsSkuList, mQueryFinishedListener);
    }

    public void checkPremium (QueryCallback cb) {
        mQueryCallback = cb;
        mHelper.queryInventoryAsync(mQueryFinishedListener);
    }

    public void purchasePremium() {
        // 10001 is the request code the purchase result comes back with; the Activity must forward
        // its result through handleActivityResult for the purchase listener to run.
        mHelper.launchPurchaseFlow(mActivity, SKU_PREMIUM, 10001,
                mPurchaseFinishedListener, "com.fenrovan.test.user");
    }

}
