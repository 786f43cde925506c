package jp.valrevio.mirror.config;

/**
 * 共通定数クラス
 */
public interface Define {

	/** アプリ内課金のログを出力したいならtrue */
	public static final boolean IAB_LOG_FLG = false;

	/** メモリログを出力したいならtrue */
	public static final boolean LOG_MEMORY_FLG = false;

	/** ZeroAPIのAPIキー */
	public static final String ZERO_API_KEY = "YOUR_ZERO_API_KEY";

	/** ZeroAPIのAPIキー_デバッグ用 */
	public static final String ZERO_API_KEY_DEBUG = "YOUR_ZERO_API_KEY_DEBUG";

	/** ZeroAPIのAPIシークレット */
	public static final String ZERO_API_SECRET = "YOUR_ZERO_API_SECRET";

	/** ZeroAPIのAPIシークレット_デバッグ用 */
	public static final String ZERO_API_SECRET_DEBUG = "YOUR_ZERO_API_SECRET_DEBUG";

	/** ZeroContentsAPIのAPIキー */
	public static final String ZERO_CONTENTS_API_KEY = "YOUR_ZERO_CONTENTS_API_KEY";

	/** ZeroContentsAPIのAPIキー_デバッグ用 */
	public static final String ZERO_CONTENTS_API_KEY_DEBUG = "YOUR_ZERO_CONTENTS_API_KEY_DEBUG";

	/** ZeroContentsAPIのAPIシークレット */
	public static final String ZERO_CONTENTS_API_SECRET = "YOUR_ZERO_CONTENTS_API_SECRET";

	/** ZeroContentsAPIのAPIシークレット_デバッグ用 */
	public static final String ZERO_CONTENTS_API_SECRET_DEBUG = "YOUR_ZERO_CONTENTS_API_SECRET_DEBUG";
	
	/** ZeroContentsAPIのアプリキー */
	public static final String ZERO_CONTENTS_APP_KEY = "YOUR_ZERO_CONTENTS_APP_KEY";
	
	/** METAPS広告のAPIキー */
	public static final String METAPS_APP_ID = "YOUR_METAPS_APP_ID";
	
	/** METAPS広告のAPIキー_デバッグ用 */
	public static final String METAPS_APP_ID_DEBUG = "YOUR_METAPS_APP_ID_DEBUG";

	/** METAPS広告のAPIシークレット */
	public static final String METAPS_APP_SECRET = "YOUR_METAPS_APP_SECRET";
	
	/** METAPS広告のAPIシークレット_デバッグ用 */
	public static final String METAPS_APP_SECRET_DEBUG = "YOUR_METAPS_APP_SECRET_DEBUG";

	/** METAPS広告のユーザーID */
	public static final String METAPS_USER_ID = "YOUR_METAPS_USER_ID";

	/** アプリ内課金のSKU番号 */
	public static final String SKU_MIRROR_UPGRADE = "mirror_upgrade";

	/** リソース名:文字列リソース */
	public static final String STRING = "string";

	/** リソース名:ID */
	public static final String ID = "id";

	/** リソース名:ドローアブルリソース */
	public static final String DRAWABLE = "drawable";

	/** リソース名:レイアウトリソース */
	public static final String LAYOUT = "layout";

	/** アプリ内課金：Intentのリクエストコード */
	public static final int REQUEST_CODE_PURCHASE = 9999;

	/** アプリ内課金のログタグ */
	public static final String IAB_LOG_TAG = "ZeroMirrorIAB";

	/** LOGCATに吐き出すログのタグ */
	public static final String TAG_LOG = "ZeroMirror";

	/** Google PlayのURL */
	public static final String PLAY_STORE_URL_BASE = "https://play.google.com/store/apps/details/?id=%s";

	/** Google PlayのレビューURL */
	public static final String PLAY_STORE_REVIEW_URL_BASE = "https://play.google.com/store/apps/details/?id=%s&reviewId=0";

	/** 横幅の最大サイズ */
	public static final float DISPLAY_MAX_WIDTH = 720;

	/** 高さの最大サイズ */
	public static final float DISPLAY_MAX_HEIGHT = 1280;

	/** Retinaの高さの最大サイズ */
	public static final float RETINA_MAX_HEIGHT = 640;

	// PartyTrack用キー
	/** パーティトラックのアプリID */
	public static final int PARTYTRACK_APP_ID = 0;
	
	/** パーティトラックのアプリKey */
	public static final String PARTYTRACK_APP_KEY = "YOUR_PARTYTRACK_APP_KEY";
	
	// 広告枠ID
	/** A-SUIROのプロジェクトID */
	public static final String A_SUIRO_PROJECT_ID = "YOUR_A_SUIRO_PROJECT_ID";

	/** A-SUIROの枠ID:リーダーボード */
	public static final String A_SUIRO_AD_FRAME_ID = "YOUR_A_SUIRO_AD_FRAME_ID";
	
	// 保存データキー
	/** 保存データキー:ミラーのオープン */
	public static final String SAVE_DATA_KEY_MIRROR_OPEN = "mirror_open";

	/** 保存データキー:チュートリアルの確認 */
	public static final String SAVE_DATA_KEY_TUTORIAL = "tutorial";
	
	/** 保存データキー:Activityの復元 */
	public static final String SAVE_DATA_KEY_ACTIVITY_RESTORE = "activity_restore";
	
	/** 保存データキー:レビューポップアップ */
	public static final String SAVE_DATA_KEY_REVIEW_POPUP = "review_popup";
	
	/** 保存データキー:ミラーの明るさ */
	public static final String SAVE_DATA_KEY_MIRROR_BLIGHTNESS = "mirror_blightness";

	/** 保存データキー:使用中のテーマ */
	public static final String SAVE_DATA_KEY_USING_THEME = "using_theme";
	
	/** 保存データキー:リマインダーの設定 */
	public static final String SAVE_DATA_KEY_REMINDER = "reminder";

	/** 保存データキー:リマインダー時間の設定 */
	public static final String SAVE_DATA_KEY_REMINDER_TIME = "reminder_time";

	/** 保存データキー:テーマ変更回数 */
	public static final String SAVE_DATA_KEY_CHANGE_THEME_COUNT = "change_theme_count";



	// Google Analytics 定義
	// GoogleAnalyticsで設定したカスタムディメンションでのID
	/** ユーザーID */
	public static final int CUSTOM_DIMENSION_INDEX_USER_ID = 1;
	
	/** 無料版／課金版 */
	public static final int CUSTOM_DIMENSION_INDEX_UPGRADE = 2;
	
	/** 性別 */
	public static final int CUSTOM_DIMENSION_INDEX_SEX = 3;
	
	/** 年齢 */
	public static final int CUSTOM_DIMENSION_INDEX_AGE = 4;
	
	/** 血液型 */
	public static final int CUSTOM_DIMENSION_INDEX_BLOOD = 5;
}
