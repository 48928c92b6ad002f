/*
 * Shows the pro upgrade screen: a list of three perks, a payment button and the in-app billing
 * flow for the single pro SKU. onCreateView fills the list, takes the hosting InAppActivity and
 * its publicKey, and starts an IabHelper whose setup callback runs queryPremiumStatus.
 * inventoryListener then shows the price or marks the item as purchased. A tap on the button
 * launches the purchase flow, whose result comes through onActivityResult to the helper and then
 * to purchaseListener. Both listeners store IS_PREMIUM and reset MediaUtils.premiumCache, and
 * onDestroy disposes the helper and nulls billingHelper, which the callbacks check.
 */
package com.fenrivex.cutter.music.ringtone.proapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.fenrivex.cutter.music.ringtone.AppConfig;
import com.fenrivex.cutter.music.ringtone.R;
import com.fenrivex.cutter.music.ringtone.billing.IabHelper;
import com.fenrivex.cutter.music.ringtone.billing.IabResult;
import com.fenrivex.cutter.music.ringtone.billing.Inventory;
import com.fenrivex.cutter.music.ringtone.billing.Purchase;
import com.fenrivex.cutter.music.ringtone.billing.SkuDetails;
import com.fenrivex.cutter.music.ringtone.util.EmptyPlaceholderExtra;
import com.fenrivex.cutter.music.ringtone.util.MediaUtils;
import com.fenrivex.cutter.music.ringtone.util.StringResolver;
import com.fenrivex.cutter.music.ringtone.util.StyleFactory;

import org.greenrobot.eventbus.EventBus;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView before startSetup is called, so it is already set when the billing
     * callbacks change its text.
     */
    public Button paymentButton;
    public InAppActivity activity;
    public IabHelper billingHelper;
    private int requestCode = 10001;
    /**
     * Holds the pro Purchase from the last inventory query, or null when none was owned.
     */
    private Purchase inventory;

    private IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase info) {
            // Once onDestroy has nulled the helper, late purchase results are dropped.
            if (billingHelper == null) {
                return;
            }
            if (activity == null && result == null) {
                return;
            }
            if (result.isFailure()) {
                // Response -1005 ends the failure path silently; response 7 shows the
                // already-owned dialog, and any other failure goes to handleError without an
                // exception.
                if (result.getResponse() != -1005) {
                    // 7: the item is already owned
                    if (result.getResponse() == 7) {
                        showDialog(null, getString(R.string.already_donated_text));
                    } else {
                        handleError(null);
                    }
                }
                return;
            }
            // On success the dialog, button label, preference and cache all change together, and
            // an EmptyPlaceholderExtra is posted on the default EventBus to notify its
            // subscribers.
            showDialog(getString(R.string.processed_successfully), getString(R.string.processed_quotes));
            paymentButton.setText(R.string.purchased);
            AppConfig.getPrefs().putBoolean("IS_PREMIUM", true);
            MediaUtils.premiumCache = null;
            EventBus.getDefault().post(new EmptyPlaceholderExtra());
        }

    };

    private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The host activity is stored before setup starts, so this only returns if that
            // assignment has not happened.
            if (activity == null) {
                return;
            }
            if (result == null) {
                return;
            }
            if (result.isFailure()) {
                showMessage(StringResolver.getString(R.string.failed_connection));
                return;
            }

            // With item details, the price becomes the button label; a found purchase then
            // overwrites it with the purchased text.
            SkuDetails itemInfo = inventory.getSkuDetails("com.fenrivex.cutter.music.ringtone_pro");
            if (itemInfo != null) {
                paymentButton.setText(itemInfo.getPrice());
            }
            ProFragment.this.inventory = inventory.getPurchase("com.fenrivex.cutter.music.ringtone_pro");
            if (ProFragment.this.inventory != null) {
                paymentButton.setText(R.string.purchased);
                paymentButton.setClickable(true);

                AppConfig.getPrefs().putBoolean("IS_PREMIUM", true);
                MediaUtils.premiumCache = null;
            }
        }
    };

    private void queryPremiumStatus() {

        List<String> skusList = new ArrayList<>();
        skusList.add("com.fenrivex.cutter.music.ringtone_pro");

        try {
            // Any exception, including the async-in-progress one, is only logged, so the button
            // text stays unchanged.
            billingHelper.queryInventoryAsync(true, skusList, null, inventoryListener);
        } catch (Exception e) {
            AppConfig.getInstance().logException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper == null) {
            return;
        }
        // The helper gets the result first; only a result it does not handle goes to the
        // Fragment's default handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment:
                // The button is disabled at once and re-enabled 800 ms later, whether the launch
                // worked or threw, so taps within that window are ignored.
                paymentButton.setEnabled(false);
                try {
                    // The purchase outcome arrives later through onActivityResult and
                    // purchaseListener, not from this call.
                    billingHelper.launchPurchaseFlow(getActivity(), "com.fenrivex.cutter.music.ringtone_pro", requestCode, purchaseListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Toast.makeText(activity, R.string.async_operation_error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    handleError(e);
                }
                // onClick runs on the UI thread, so this Handler posts the re-enable back to the
                // main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        paymentButton.setEnabled(true);
                    }
                }, 800);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pro_fragment, container, false);

        RecyclerView pro = rootView.findViewById(R.id.recycleView);
        pro.setLayoutManager(new LinearLayoutManager(getContext()));

        ItemAdapter<ProItem> itemFastItemAdapter = new ItemAdapter<>();
        pro.setAdapter(FastAdapter.with(itemFastItemAdapter));
        itemFastItemAdapter.add(buildProItems());


        // receive activity context
        activity = (InAppActivity) getActivity();

        paymentButton = rootView.findViewById(R.id.payment);
        paymentButton.setOnClickListener(this);

        // The key comes from the host cast to InAppActivity just above; that cast throws if the
        // fragment sits in another activity type.
        String base64EncodedPublicKey = activity.publicKey;
        billingHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                // A failed setup calls handleError with null, which may also open FeedbackHelper
                // when Play services and network are both available.
                if (!result.isSuccess()) {
                    handleError(null);
                    return;
                }
                // onDestroy may have disposed and nulled the helper before setup finished.
                if (billingHelper == null) return;
                queryPremiumStatus();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // After dispose, nulling the field makes later billing callbacks and onActivityResult
        // return early.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the three perk rows, each with a colored icon and a title and subtitle from string
     * resources.
     */
    public ArrayList<ProItem> buildProItems() {
        ArrayList<ProItem> items = new ArrayList<>();
        items.add(new ProItem(StyleFactory.getColoredIcon(CommunityMaterial.Icon.cmd_block_helper, R.color.red_500), StringResolver.getString(R.string.remove_ads),
                StringResolver.getString(R.string.annoyed_with_ads)));

        items.add(new ProItem(StyleFactory.getColoredIcon(CommunityMaterial.Icon.cmd_crown, R.color.indigo_600), StringResolver.getString(R.string.vip_support),
                StringResolver.getString(R.string.premium_support)));

        items.add(new ProItem(StyleFactory.getColoredIcon(CommunityMaterial.Icon.cmd_console, R.color.green_600), StringResolver.getString(R.string.support_developer),
                StringResolver.getString(R.string.support_developer_sub_title)));

        return items;
    }

    private void showMessage(String msg) {
        showDialog(null, msg);
    }

    /**
     * Does nothing once the fragment has no activity. A null or empty title gives a plain message;
     * a non-empty title adds both the title and the check icon.
     */
    private void showDialog(String title, String body) {
        if (getActivity() == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
            builder.setIcon(StyleFactory.createPlainStyle(CommunityMaterial.Icon.cmd_check));
        }
        builder.setMessage(body);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Picks one toast by checking in order: Play services, network, then the generic error. In the
     * generic case, a non-null exception is logged, while a null one also opens FeedbackHelper.
     */
    public void handleError(Exception ex) {
        if (getActivity() == null) {
            return;
        }
        if (!MediaUtils.isPlayServicesAvailable(getActivity())) {
            Toast.makeText(getActivity(), StringResolver.getString(R.string.google_play_service_error), Toast.LENGTH_SHORT).show();
        } else if (!MediaUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), StringResolver.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            if (ex != null) {
                AppConfig.getInstance().logException(ex);
                Toast.makeText(getActivity(), StringResolver.getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), StringResolver.getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                FeedbackHelper.open(getActivity());
            }
        }
    }

}
