package jp.valrevio.mirror.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import jp.valrevio.mirror.config.Define;
import jp.valrevio.mirror.utils.callback.IABManagerCallback;

/**
 * アプリ内課金マネージャ
 * One manager for the app. A purchase request's answer comes back through onBillingResult with
 * Define.REQUEST_CODE_PURCHASE, which hands it to the request's callback. Recording a purchase is
 * left to the callback.
 */
public class IABManager {

	private static IABManager sharedManager;

	private InAppBillingService mService;
	private IABManagerCallback mCallback;

	private IABManager() {
	}

	/**
	 * Creates the manager on the first call and connects to the billing service when not
	 * connected; later calls return the same manager.
	 */
	public static IABManager initialize(Activity activity) {
		if (sharedManager == null) {
			sharedManager = new IABManager();
		}
		// Checked apart from creation, so a call after onDestory connects again through the given
		// activity.
		if (sharedManager.mService == null) {
			sharedManager.mService = new InAppBillingService(activity);
		}
		return sharedManager;
	}

	public static IABManager sharedManager() {
		return sharedManager;
	}

	/**
	 * 購入リクエストを送信する
	 * Without a connected service the request fails at once.
	 */
	public void sendPurchaseReuquest(String sku, IABManagerCallback callback) {
		if (mService == null) {
			// The callback is not stored, so no later answer reaches it.
			callback.onFailedPurchase();
			return;
		}
		// Only the latest request's callback is kept; it receives whichever purchase answer
		// arrives next.
		mCallback = callback;
		mService.purchase(sku, new InAppBillingService.OnPurchaseResultListener() {
			@Override
			public void onPurchaseResult(int resultCode, Intent data) {
				// Listener answers are routed through onBillingResult, so they take the same path
				// as results handed in from outside.
				onBillingResult(Define.REQUEST_CODE_PURCHASE, resultCode, data);
			}
		});
	}

	/**
	 * 課金結果を処理する
	 * @return true when the result belongs to a purchase request
	 */
	public boolean onBillingResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != Define.REQUEST_CODE_PURCHASE) {
			return false;
		}
		if (Define.IAB_LOG_FLG) {
			Log.d(Define.IAB_LOG_TAG, "onBillingResult resultCode=" + resultCode + " data=" + data);
		}
		// The callback is cleared before it is called, so each one gets at most one answer. A
		// purchase result with no pending callback is still claimed by returning true.
		IABManagerCallback callback = mCallback;
		mCallback = null;
		if (callback == null) {
			return true;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancelledPurchase();
		} else if (resultCode == Activity.RESULT_OK && data != null
				&& data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_ERROR) == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
			callback.onSuccessPurchase(data.getStringExtra(InAppBillingService.PRODUCT_ID), false);
		} else {
			callback.onFailedPurchase();
		}
		return true;
	}

	/**
	 * アップグレードの価格を取得する
	 * @return the store's price text, or "" when unknown
	 */
	public String getSkuPriceUpgrade() {
		String price = null;
		if (mService != null) {
			price = mService.getPrice(Define.SKU_MIRROR_UPGRADE);
		}
		return price == null ? "" : price;
	}

	/**
	 * Disconnects from the billing service; an answer not yet delivered is dropped.
	 */
	public void onDestory() {
		if (mService != null) {
			mService.release();
			mService = null;
		}
		mCallback = null;
	}
}
