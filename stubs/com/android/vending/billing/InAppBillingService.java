// Stand-in for the store's in-app billing service (a host service that is not here): it owns no
// products, knows no prices and ends every purchase request as not bought, unless a test has called
// deliverNextPurchase first.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class InAppBillingService {

    /** Extra of the purchase answer holding the response code. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /** Extra of the purchase answer holding the bought product id. */
    public static final String PRODUCT_ID = "PRODUCT_ID";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    /**
     * Receives the answer to a purchase request as an activity result would carry it.
     */
    public interface OnPurchaseResultListener {
        public void onPurchaseResult(int resultCode, Intent data);
    }

    /** Set only by a test through deliverNextPurchase; used up by the next purchase request. */
    private static String sNextPurchase;

    private final Handler mHandler;

    public InAppBillingService(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Test hook: the next purchase request ends with sku bought.
     */
    public static void deliverNextPurchase(String sku) {
        sNextPurchase = sku;
    }

    /**
     * The store's price text for sku; null, since this stand-in knows no prices.
     */
    public String getPrice(String sku) {
        return null;
    }

    /**
     * Answers later on the main thread: not bought, or the sku a test asked to deliver.
     */
    public void purchase(String sku, final OnPurchaseResultListener listener) {
        final Intent data = new Intent();
        if (sNextPurchase != null) {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            data.putExtra(PRODUCT_ID, sNextPurchase);
            sNextPurchase = null;
        } else {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ERROR);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(Activity.RESULT_OK, data);
            }
        });
    }

    /**
     * Drops answers not yet delivered.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
