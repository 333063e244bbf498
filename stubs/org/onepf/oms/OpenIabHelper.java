/*
 * Stand-in for OpenIAB's billing helper (the library is served by no registry here): set-up
 * succeeds, the inventory holds nothing, every purchase flow answers unpaid and a consume succeeds.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.util.Logger;

public class OpenIabHelper {
    public static final String NAME_GOOGLE = "com.google.play";

    private static final String TAG = "OpenIabHelper";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    public OpenIabHelper(Context context, Options options) {
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed."), new Inventory());
    }

    /**
     * Unlike OpenIAB, which opens the store's purchase screen and reports later, this stub reports
     * a user cancel at once, with no purchase.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
        log("purchase flow for " + sku + " (request " + requestCode + "): not paid");
        listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
    }

    /** No purchase flow waits for a result, so none is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("activity result for request " + requestCode + " (result " + resultCode + "): no flow waits for it");
        return false;
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    private static void log(String message) {
        if (Logger.isLoggable()) {
            Log.d(TAG, message);
        }
    }

    public static class Options {
        public static class Builder {
            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder setVerifyMode(int verifyMode) {
                return this;
            }

            public Builder addAvailableStoreNames(String... storeNames) {
                return this;
            }

            public Builder addStoreKey(String storeName, String publicKey) {
                return this;
            }

            public Builder addPreferredStoreName(String... storeNames) {
                return this;
            }

            /**
             * Every builder setting is ignored here and build gives an empty Options, unlike
             * OpenIAB, whose options carry the stores and keys that were set.
             */
            public Options build() {
                return new Options();
            }
        }
    }
}
