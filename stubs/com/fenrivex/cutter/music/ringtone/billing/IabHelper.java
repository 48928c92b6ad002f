/*
 * Stand-in for the in-app billing helper: the store's billing service is not part of this build.
 * Setup succeeds, the inventory holds no purchase and the purchase flow ends without one (the user
 * cancelled, -1005), so the app stays free. Only a test's own call to setAnswerPaid makes it
 * answer as if the pro item was bought.
 */
package com.fenrivex.cutter.music.ringtone.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {
    private static boolean answerPaid;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: answer as if the pro item was bought. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        if (answerPaid) {
            for (String sku : moreItemSkus) {
                inventory.addPurchase(new Purchase(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        if (answerPaid) {
            listener.onPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK), new Purchase(sku));
        } else {
            listener.onPurchaseFinished(new IabResult(IabResult.IABHELPER_USER_CANCELLED), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
