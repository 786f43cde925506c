package jp.valrevio.mirror.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 保存データ管理クラス
 * Process-wide singleton, read from its own preferences file when created. Changes are kept in
 * memory until writeConfig; the debug purchases, menuAdsUrl and infoUrl are never saved.
 */
public class DataManager {

	private static final String PREFS_NAME = "data_manager";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_DID_BUY_PRODUCT_IDS = "did_buy_product_ids";
	private static final String KEY_DECLINE_INFO_URLS = "decline_info_urls";

	private static DataManager sharedManager;

	private SharedPreferences mPrefs;

	private String mUserId;
	private List<String> mDidBuyProductIds;
	private List<String> mDebugDidBuyProductIds = new ArrayList<String>();
	private List<String> mDeclineInfoUrls;
	/**
	 * Empty, not null, until set. Because these values are never saved, they are back to "" at
	 * every process start.
	 */
	private String mMenuAdsUrl = "";
	private String mInfoUrl = "";

	private DataManager(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mUserId = mPrefs.getString(KEY_USER_ID, "");
		// The saved set is copied into a list because the set that getStringSet returns must not
		// be modified. Order is not kept across saves.
		mDidBuyProductIds = new ArrayList<String>(mPrefs.getStringSet(KEY_DID_BUY_PRODUCT_IDS, new HashSet<String>()));
		mDeclineInfoUrls = new ArrayList<String>(mPrefs.getStringSet(KEY_DECLINE_INFO_URLS, new HashSet<String>()));
	}

	/**
	 * Loads the saved data on the first call; later calls keep the existing manager.
	 */
	public static void initialize(Context context) {
		if (sharedManager == null) {
			sharedManager = new DataManager(context);
		}
	}

	/**
	 * Null until initialize has been called.
	 */
	public static DataManager sharedManager() {
		return sharedManager;
	}

	/**
	 * 保存する
	 */
	public void writeConfig() {
		// commit writes on the calling thread. The sets are fresh copies, so later changes to the
		// lists do not alter what was put.
		mPrefs.edit()
				.putString(KEY_USER_ID, mUserId)
				.putStringSet(KEY_DID_BUY_PRODUCT_IDS, new HashSet<String>(mDidBuyProductIds))
				.putStringSet(KEY_DECLINE_INFO_URLS, new HashSet<String>(mDeclineInfoUrls))
				.commit();
	}

	/**
	 * @return the user id, "" until set
	 */
	public String userId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	/**
	 * True when productId was bought, including the debug purchases.
	 */
	public boolean didBuy(String productId) {
		return mDidBuyProductIds.contains(productId) || mDebugDidBuyProductIds.contains(productId);
	}

	public void addDidBuyProductId(String productId) {
		// Duplicates are skipped so the list matches the set it is saved as.
		if (!mDidBuyProductIds.contains(productId)) {
			mDidBuyProductIds.add(productId);
		}
	}

	/**
	 * Marks productId as bought for this session only; it is never saved.
	 */
	public void addDebugDidBuyProductId(String productId) {
		if (!mDebugDidBuyProductIds.contains(productId)) {
			mDebugDidBuyProductIds.add(productId);
		}
	}

	public boolean isDeclineInfoUrl(String url) {
		return mDeclineInfoUrls.contains(url);
	}

	public void addDeclineInfoUrls(String url) {
		if (!mDeclineInfoUrls.contains(url)) {
			mDeclineInfoUrls.add(url);
		}
	}

	public String menuAdsUrl() {
		return mMenuAdsUrl;
	}

	public void setMenuAdsUrl(String url) {
		mMenuAdsUrl = url;
	}

	public String infoUrl() {
		return mInfoUrl;
	}

	public void setInfoUrl(String url) {
		mInfoUrl = url;
	}
}
