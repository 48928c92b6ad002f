/*
 * Checks whether the pro item has already been bought and, if so, stores the premium flag in
 * shared preferences. initBilling builds an IabHelper with the key from getPublicKey and starts
 * setup. On success, the setup callback queries the inventory for the single pro SKU.
 * inventoryListener then writes IS_PREMIUM when a purchase is found and disposes the helper. The
 * helper lives only in billingHelper, which both callbacks null-check.
 */
package com.fenrivex.cutter.music.ringtone.proapp;

import android.content.Context;

import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.billing.IabHelper;
import com.fenrivex.cutter.music.ringtone.billing.IabResult;
import com.fenrivex.cutter.music.ringtone.billing.Inventory;
import com.fenrivex.cutter.music.ringtone.billing.Purchase;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    /**
     * Created by initBilling and set to null by inventoryListener after a successful query, so the
     * callbacks must check it before use.
     */
    private IabHelper billingHelper;
    public Context context;

    public BillingManager(Context context) {
        this.context = context;
    }

    public void initBilling() {
        String base64EncodedPublicKey = getPublicKey();

        billingHelper = new IabHelper(context, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) return;
                // Guards against the field having already been nulled before setup reports back.
                if (billingHelper == null) return;

                List<String> sku = new ArrayList<>();
                sku.add("com.fenrivex.cutter.music.ringtone_pro");
                try {
                    // inventoryListener is a field initializer, so it is already set here even
                    // though it is declared further down.
                    billingHelper.queryInventoryAsync(true, sku, null, inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // If another async operation is running, the query is only logged and skipped,
                    // so the stored premium flag is left as it was.
                    AppConfig.getInstance().logException(e);
                }
            }
        });
    }

    /**
     * The key handed to IabHelper is three literal pieces concatenated, with buildPublicKey in the
     * middle; the order of the pieces must not change.
     */
    public String getPublicKey() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArMxfwU1xeM5I569o54k8aPU1hKFkXql54sDURaMqYuHoL5KUZdB4NGYbVR" + buildPublicKey() + "+MlgkCZwrJpnKE33lLd477/wrP1sX28KJJbr4PFecEKRvFYCYB/4cRIWFQghkw7sT4F1KOMZ5tsJKQIDAQAB";
    }

    private String buildPublicKey() {
        return "/H0Jdee59fMiT1mRuvTm8x89UBcWFizVohwGlxjtjxclJ3qaHY99SyekWa3w4F9+IKcpsvxOXTRAj5ez35hqURImYFON+352QssFeo0fKmJq+Zu9VEOxnulRvNgzCWzim2NFHMqdjZgHB0peaIUUnxgn8r5RsgI0tRF6MFD1RoRfRHLCrOooGbdTJeRWoPfYKR7OZVNkW0RD9z";
    }

    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A null or failed result returns before dispose, so the helper stays set up and
            // IS_PREMIUM is never set to false here.
            if (result == null) return;
            if (result.isFailure()) {
                return;
            }
            Purchase premiumPurchase = inventory.getPurchase("com.fenrivex.cutter.music.ringtone_pro");
            if (premiumPurchase != null) {
                // The preference and MediaUtils.premiumCache are changed together here, as in
                // ProFragment's listeners.
                AppConfig.getPrefs().putBoolean("IS_PREMIUM", true);
                MediaUtils.premiumCache = null;
            }
            // Reached only after a successful query, whether or not a purchase was found; this
            // ends the manager's billing connection.
            if (billingHelper != null) {
                try {
                    billingHelper.dispose();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                billingHelper = null;
            }
        }
    };

}
