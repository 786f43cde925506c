/*
 * Keeps one process-wide Config whose Activity, Resources, screen metrics, two bitmap scaling
 * matrices and random generator back the static helpers that touch the device. The constructor
 * stores itself in sharedInstance, so initialize must run before any helper that reads it. release
 * drops the Activity and Resources, and setup restores them only while none is held. Bitmap
 * loaders decode drawables and rescale them with matrices built from the screen size in dp. Other
 * helpers convert between JSON and maps or lists, format and parse date strings, keep flags in the
 * default shared preferences, send Google Analytics hits, and schedule or cancel a daily reminder
 * broadcast.
 */
package jp.valrevio.mirror.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.valrevio.mirror.ZeroMirrorApplication;
import jp.valrevio.mirror.utils.ReminderReceiver;

import net.metaps.sdk.Factory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共通処理クラス
 */
public class Config {

	/** このインスタンス */
	private static Config sharedInstance;

	/** リソース */
	private Resources res;

	/** Activity */
	private ActionBarActivity activity;

	/** 端末の画面情報 */
	private DisplayMetrics displayMetrics;

	/** ビットマップ変換 */
	private Matrix bmMat;

	/** ビットマップ変換(Retina) */
	private Matrix bmMatRetina;

	/** ランダムクラス */
	private Random random;
	
	/**
	 * 初期化してインスタンスを返す
	 */
	public static Config initialize(ActionBarActivity activity) {
		// The constructor stores itself in sharedInstance as its first step, so the return hands
		// back the object just built; a second call replaces the earlier instance for every static
		// helper.
		new Config(activity);
		return sharedInstance;
	}

	/**
	 * コンストラクタ
	 */
	public Config(ActionBarActivity activity) {
		// Must be set before the scale matrices are built below, because getDisplayWidth and
		// getDisplayHeight read through sharedInstance rather than this.
		sharedInstance = this;

		this.activity = activity;

		// リソースの作成
		this.res = activity.getResources();

		// 端末の幅を取得
		this.displayMetrics = new DisplayMetrics();
		// Fills displayMetrics from the default display; the dp sizes and density used by the
		// scaling code and the dp helpers all come from these figures.
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(this.displayMetrics);

		// Android SDK初期化
		Factory.initialize(activity, null, Define.METAPS_APP_ID, 0);

		// Androidの画像拡縮用マトリクスを作成
		float w = Config.getDisplayWidth() / Define.DISPLAY_MAX_WIDTH;
		// The scale fits a 720 by 1280 dp layout inside the screen by taking the smaller of the
		// short-side and long-side ratios; for example, 1080 by 1920 pixels at density 3 is 360 by
		// 640 dp, giving 0.5 for both and a scale of 0.5.
		float h = Config.getDisplayHeight() / Define.DISPLAY_MAX_HEIGHT;
		float scale = Math.min(w, h);
		this.bmMat = new Matrix();
		this.bmMat.setScale(scale, scale);

		// The second matrix scales by the long side alone against 640 dp, so the same 640 dp tall
		// screen gets 1.0 and images keep their decoded size.
		scale = Config.getDisplayHeight() / Define.RETINA_MAX_HEIGHT;
		this.bmMatRetina = new Matrix();
		this.bmMatRetina.setScale(scale, scale);

		// ランダムクラス初期化
		this.random = new Random();
		// Seeding with the clock gives a different sequence on each start.
		this.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Configの無効化
	 */
	public static void release() {
		// Only the Activity and Resources are dropped; metrics, matrices and the random generator
		// stay usable. Helpers that dereference res or activity throw NullPointerException until
		// setup supplies a new Activity.
		if (Config.sharedInstance.activity != null) {
			Config.sharedInstance.activity = null;
			Config.sharedInstance.res = null;
		}
	}

	/**
	 * Configのセットアップ
	 *
	 * @param activity activity
	 */
	public static void setup(ActionBarActivity activity) {
		// Does nothing while an Activity is still held, so an Activity passed here is ignored
		// unless release ran first.
		if (Config.sharedInstance.activity == null) {
			Config.sharedInstance.activity = activity;
			Config.sharedInstance.res = activity.getResources();
		}
	}

	/**
	 * 角度をラジアンに変換
	 *
	 * @param degrees 角度
	 * @return ラジアン
	 */
	public static float convertToRadians(float degrees) {
		// Example: 180 degrees gives π, about 3.1416, narrowed to float.
		return (float)(degrees * Math.PI / 180.0);
	}

	/**
	 * ラジアンを角度に変換
	 *
	 * @param radians ラジアン
	 * @return 角度
	 */
	public static float convertToDegrees(float radians) {
		return (float)(radians * 180.0F / Math.PI);
	}

	/**
	 * ログ出力
	 *
	 * @param message ログ内容
	 */
	public static void logDebug(String message) {
		Log.d(Define.TAG_LOG, message);
	}

	/**
	 * ログ出力
	 *
	 * @param format フォーマット
	 * @param args   引数
	 */
	public static void logDebug(String format, Object... args) {
		// String.format runs before logging, so the format string is interpreted even when debug
		// output is not shown.
		Log.d(Define.TAG_LOG, String.format(format, args));
	}

	/**
	 * GooglePlayのURLを取得
	 *
	 * @return GooglePlayのURL
	 */
	public static String googlePlayUrl() {
		// The package name fills the single %s in the URL pattern from Define.
		return String.format(Define.PLAY_STORE_URL_BASE, Config.sharedInstance.activity.getPackageName());
	}

	/**
	 * GooglePlayのレビューURLを取得
	 *
	 * @return GooglePlayのURL
	 */
	public static String googlePlayReviewUrl() {
		return String.format(Define.PLAY_STORE_REVIEW_URL_BASE, Config.sharedInstance.activity.getPackageName());
	}

	/**
	 * リソースオブジェクトの取得
	 *
	 * @return リソースオブジェクト
	 */
	public static Resources getResources() {
		// Returns null after release until setup runs again.
		return Config.sharedInstance.res;
	}

	/**
	 * カラーリソースの取得
	 *
	 * @param id リソースID
	 * @return カラーコード
	 */
	public static int getColor(int id) {
		return Config.sharedInstance.res.getColor(id);
	}

	/**
	 * カラーリソースの取得
	 *
	 * @param id リソースID
	 * @return カラーステートリスト
	 */
	public static ColorStateList getColorStateList(int id) {
		return Config.sharedInstance.res.getColorStateList(id);
	}

	/**
	 * ドローアブルリソースの取得
	 *
	 * @param id リソースID
	 * @return ドローアブルリソース
	 */
	public static Drawable getDrawable(int id) {
		return Config.sharedInstance.res.getDrawable(id);
	}

	/**
	 * 文字列リソースの取得
	 *
	 * @param id リソースID
	 * @return 文字列リソース
	 */
	public static String[] getStringArray(int id) {
		return Config.sharedInstance.res.getStringArray(id);
	}

	/**
	 * 文字列リソースの取得
	 *
	 * @param id リソースID
	 * @return 文字列リソース
	 */
	public static String getString(int id) {
		return Config.sharedInstance.res.getString(id);
	}

	/**
	 * 文字列リソースの取得
	 *
	 * @param id リソースID
	 * @return 文字列リソース
	 */
	public static String getString(int id, Object... formatArgs) {
		return Config.sharedInstance.res.getString(id, formatArgs);
	}

	/**
	 * XMLリソースの取得
	 *
	 * @param id リソースID
	 * @return XMLリソース
	 */
	public static XmlResourceParser getXml(int id) {
		return Config.sharedInstance.res.getXml(id);
	}

	/**
	 * リソースのDimension値を取得
	 *
	 * @param id リソースID
	 * @return Dimension値(ピクセル単位)
	 */
	public static int getDimensionPixelSize(int id) {
		return Config.sharedInstance.res.getDimensionPixelSize(id);
	}

	/**
	 * リソースのDimension値を取得
	 *
	 * @param id リソースID
	 * @return Dimension値(ピクセル単位)
	 */
	public static float getDimension(int id) {
		return Config.sharedInstance.res.getDimension(id);
	}

	/**
	 * レイアウトリソースの取得
	 *
	 * @param id リソースID
	 * @return ビュー(レイアウトリソース)
	 */
	public static View getLayout(int id) {
		// Inflates with no parent view, so the returned view is not attached to any container.
		return Config.sharedInstance.activity.getLayoutInflater().inflate(id, null);
	}

	/**
	 * デバイスのdensityを取得
	 *
	 * @return デバイスのdensity
	 */
	public static float getDensity() {
		// Logical density factor, for example 1.5 on a 240 dpi screen, used to turn dp into
		// pixels.
		return Config.sharedInstance.displayMetrics.density;
	}

	/**
	 * dpをピクセルに変換
	 *
	 * @param dp dp
	 * @return ピクセル
	 */
	public static float convertToDp(float dp) {
		// Multiplies by density without rounding; for example, 12 at density 2.0 gives 24.0
		// pixels, while dip2pixel gives the rounded int form.
		return Config.getDensity() * dp;
	}

	/**
	 * ZeroのFontを取得
	 *
	 * @return ZeroのFont
	 */
	public static Typeface getZeroTypeFace() {
		// Each call loads the font file from the assets again and returns a new Typeface.
		return Typeface.createFromAsset(Config.sharedInstance.activity.getAssets(), "font/zero-Regular.otf");
	}

	/**
	 * Italicな ZeroのFont を取得
	 *
	 * @return Italicな ZeroのFont
	 */
	public static Typeface getItalicZeroTypeFace() {
		return Typeface.createFromAsset(Config.sharedInstance.activity.getAssets(), "font/zero-Oblique.otf");
	}

	/**
	 * bold の ZeroのFont を取得
	 *
	 * @return bold の ZeroのFont
	 */
	public static Typeface getBoldZeroTypeFace() {
		return Typeface.createFromAsset(Config.sharedInstance.activity.getAssets(), "font/zero-Bold.otf");
	}

	/**
	 * デバイスの幅を取得
	 *
	 * @return デバイスの幅
	 */
	public static float getDisplayWidth() {
		// Taking the smaller pixel side makes the width the short edge in either orientation;
		// dividing by density gives dp, so 1920 by 1080 at density 3 reports 360.
		return Math.min(Config.sharedInstance.displayMetrics.widthPixels, Config.sharedInstance.displayMetrics.heightPixels) / Config.getDensity();
	}

	/**
	 * デバイスの高を取得
	 *
	 * @return デバイスの高さ
	 */
	public static float getDisplayHeight() {
		return Math.max(Config.sharedInstance.displayMetrics.widthPixels, Config.sharedInstance.displayMetrics.heightPixels) / Config.getDensity();
	}

	/**
	 * dipをピクセルに変換
	 *
	 * @param dip dip
	 * @return ピクセル
	 */
	public static int dip2pixel(float dip) {
		// Adds 0.5 before truncating so positive values round to the nearest pixel: 3 dip at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int)(Config.getDensity() * dip + 0.5f);
	}

	/**
	 * リソースIDを取得
	 *
	 * @param name ローカルリソース名
	 * @param defType iD or drawable？
	 * @return リソースID
	 */
	public static int getResId(String name, String defType) {
		// Looks up the named resource in the Activity's own package; Resources.getIdentifier
		// returns 0 when no such resource exists.
		return Config.sharedInstance.res.getIdentifier(name, defType, Config.sharedInstance.activity.getPackageName());
	}

	/**
	 * ランダムな数字を返す
	 *
	 * @param to 範囲
	 * @return 0〜to未満の乱数
	 */
	public static int getRandom(int to) {
		// The result lies in 0 to to-1; Random.nextInt throws IllegalArgumentException when to is
		// zero or negative.
		return Config.sharedInstance.random.nextInt(to);
	}

	/**
	 * ビットマップ変換用Matrixを取得
	 *
	 * @param resId リソースID
	 * @return ビットマップ変換用Matrix
	 */
	private static Matrix getBitmapMatrix(int resId) {
		// Returns the shared screen-fit matrix built in the constructor; every scaled load uses
		// this same object, so it must not be modified.
		return Config.sharedInstance.bmMat;
	}

	/**
	 * リソースから拡大縮小していない状態のビットマップを取得
	 *
	 * @param name ファイル名
	 * @return ビットマップデータ
	 */
	public static Bitmap getOriginalBitmap(String name) {
		return getOriginalBitmap(Config.getResId(name, Define.DRAWABLE));
	}

	/**
	 * リソースから拡大縮小していない状態のビットマップを取得
	 *
	 * @param id リソースID
	 * @return ビットマップデータ
	 */
	public static Bitmap getOriginalBitmap(int id) {
		// Decodes with no matrix applied; RGB_565 stores no alpha and uses two bytes per pixel
		// against four for ARGB_8888.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap orgBitmap = null;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);

		if (tmpBitmap == null) {
			orgBitmap = null;
		} else {
			// A bitmap with a non-positive side is recycled and decoded again as ARGB_8888 with
			// the same options; a null first decode is returned as null without a retry.
			if (tmpBitmap.getWidth() <= 0 || tmpBitmap.getHeight() <= 0) {
				tmpBitmap.recycle();
				// RGB_565で正常に読み込めなかった場合はARGB_8888で読み直す
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);
			}
			orgBitmap = tmpBitmap;
		}

		return orgBitmap;
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param name ファイル名
	 * @return ビットマップデータ
	 */
	public static Bitmap getBitmap(String name) {
		return getBitmap(Config.getResId(name, Define.DRAWABLE));
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param id リソースID
	 * @return ビットマップデータ
	 */
	public static Bitmap getBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;

		Bitmap orgBitmap = null;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);

		if (tmpBitmap == null) {
			orgBitmap = null;
		} else {
			// The bitmap is decoded without a preferred config, then copied through the screen-fit
			// matrix with filtering; at a scale of 0.5, a decoded 400 by 300 bitmap becomes 200 by
			// 150.
			orgBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), getBitmapMatrix(id), true);
			// createBitmap can return its source object, and this check keeps the bitmap being
			// returned from being recycled.
			if (!tmpBitmap.equals(orgBitmap)) {
				tmpBitmap.recycle();
			}
		}

		return orgBitmap;
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param name ファイル名
	 * @return ビットマップデータ
	 */
	public static Bitmap getRgbBitmap(String name) {
		return getRgbBitmap(Config.getResId(name, Define.DRAWABLE));
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param id リソースID
	 * @return ビットマップデータ
	 */
	public static Bitmap getRgbBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		Bitmap orgBitmap = null;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);

		if (tmpBitmap == null) {
			orgBitmap = null;
		} else {
			if (tmpBitmap.getWidth() <= 0 || tmpBitmap.getHeight() <= 0) {
				tmpBitmap.recycle();
				// RGB_565で正常に読み込めなかった場合はARGB_4444で読み直す
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);
			}
			// Scales through the same screen-fit matrix as getBitmap; the difference lies only in
			// the pixel formats requested while decoding.
			orgBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), getBitmapMatrix(id), true);
			if (!tmpBitmap.equals(orgBitmap)) {
				// 変換後はもうtmpBitmapは使わないので解放する
				tmpBitmap.recycle();
			}
		}

		return orgBitmap;
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param name ファイル名
	 * @return ビットマップデータ
	 */
	public static Bitmap getRetinaBitmap(String name) {
		return getRetinaBitmap(Config.getResId(name, Define.DRAWABLE));
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param id リソースID
	 * @return ビットマップデータ
	 */
	public static Bitmap getRetinaBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;

		Bitmap orgBitmap = null;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);

		if (tmpBitmap == null) {
			orgBitmap = null;
		} else {
			// Uses the Retina matrix, which depends on screen height only; on a 640 dp tall screen
			// it leaves the decoded size unchanged.
			orgBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), Config.sharedInstance.bmMatRetina, true);
			if (!tmpBitmap.equals(orgBitmap)) {
				tmpBitmap.recycle();
			}
		}

		return orgBitmap;
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param name ファイル名
	 * @return ビットマップデータ
	 */
	public static Bitmap getHalfRetinaBitmap(String name) {
		return getHalfRetinaBitmap(Config.getResId(name, Define.DRAWABLE));
	}

	/**
	 * リソースから1/2scale拡大縮小したビットマップを取得
	 *
	 * @param id リソースID
	 * @return ビットマップデータ
	 */
	public static Bitmap getHalfRetinaBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		// A sample size of 2 makes the decoder keep every second pixel, so a resource that would
		// decode at 400 by 300 comes out near 200 by 150 before the Retina matrix is applied.
		options.inSampleSize = 2;

		Bitmap orgBitmap = null;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);

		if (tmpBitmap == null) {
			orgBitmap = null;
		} else {
			orgBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), Config.sharedInstance.bmMatRetina, true);
			if (!tmpBitmap.equals(orgBitmap)) {
				tmpBitmap.recycle();
			}
		}

		return orgBitmap;
	}

	/**
	 * リソースから拡大縮小したビットマップを取得
	 *
	 * @param name ファイル名
	 * @return ビットマップデータ
	 */
	public static Bitmap getThumbnailBitmap(String name) {
		return getThumbnailBitmap(Config.getResId(name, Define.DRAWABLE));
	}

	/**
	 * リソースから1/4scale拡大縮小したビットマップを取得
	 *
	 * @param id リソースID
	 * @return ビットマップデータ
	 */
	public static Bitmap getThumbnailBitmap(int id) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inDither = true;
		// A sample size of 4 cuts each side to about a quarter before the Retina matrix, so pixel
		// memory drops to about a sixteenth.
		options.inSampleSize = 4;

		Bitmap orgBitmap = null;
		Bitmap tmpBitmap = BitmapFactory.decodeResource(Config.sharedInstance.res, id, options);

		if (tmpBitmap == null) {
			orgBitmap = null;
		} else {
			orgBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), Config.sharedInstance.bmMatRetina, true);
			if (!tmpBitmap.equals(orgBitmap)) {
				tmpBitmap.recycle();
			}
		}

		return orgBitmap;
	}
	
	
	/**
	 * JSONObjectをマップ形式にコンバート
	 *
	 * @param jsonObj JSONOBject
	 * @return MAP
	 */
	public static Map<String, Object> convertToMap(JSONObject jsonObj) {
		Map<String, Object> map = new HashMap<String, Object>();

		// Recurses into nested objects and arrays, so the result holds Maps and Lists in place of
		// JSONObject and JSONArray, with other values kept as JSONObject returned them.
		Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				Object obj = jsonObj.get(key);
				if (obj instanceof JSONObject) {
					map.put(key, convertToMap((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					map.put(key, convertToList((JSONArray) obj));
				} else {
					map.put(key, obj);
				}
			} catch (JSONException e) {
				// A key whose value cannot be read is kept with an empty string instead of being
				// dropped.
				map.put(key, "");
			}
		}
		return map;
	}

	/**
	 * JSONArrayをリスト形式にコンバート
	 *
	 * @param jsonArray JSONArray
	 * @return List
	 */
	public static List<Object> convertToList(JSONArray jsonArray) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				Object obj = jsonArray.get(i);
				if (obj instanceof JSONObject) {
					list.add(convertToMap((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					list.add(convertToList((JSONArray) obj));
				} else {
					list.add(obj);
				}
			} catch (JSONException e) {
				// An element that cannot be read becomes an empty string, so list positions still
				// match the array indexes.
				list.add("");
			}
		}
		return list;
	}

	/**
	 * マップ形式をJSONOBjectに変換
	 */
	public static JSONObject convertToJsonObject(Map<String, Object> map) {
		JSONObject jsonObject = new JSONObject();
		Iterator<String> ite = map.keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			Object obj = map.get(key);
			// Nested Maps and Lists are turned back into JSONObject and JSONArray; if put throws
			// JSONException, the key is left out without any report.
			try {
				if (obj instanceof Map) {
					jsonObject.put(key, convertToJsonObject((Map) obj));
				} else if (obj instanceof List) {
					jsonObject.put(key, convertToJsonArray((List) obj));
				} else {
					jsonObject.put(key, obj);
				}
			} catch (JSONException e) {
			}
		}
		return jsonObject;
	}

	/**
	 * リスト形式をJSONArrayに変換
	 */
	public static JSONArray convertToJsonArray(List<Object> list) {
		JSONArray jsonArray = new JSONArray();
		Iterator<Object> ite = list.iterator();
		while (ite.hasNext()) {
			Object obj = ite.next();
			if (obj instanceof Map) {
				jsonArray.put(convertToJsonObject((Map) obj));
			} else if (obj instanceof List) {
				jsonArray.put(convertToJsonArray((List) obj));
			} else {
				// Other values go in as they are; JSONArray.put(Object) declares no checked
				// exception, so no try block is needed here.
				jsonArray.put(obj);
			}
		}

		return jsonArray;
	}
	
	/**
	 * 現在の日時を返す
	 */
	public static String today()
	{
		Calendar now = GregorianCalendar.getInstance();
		// The pattern gives zero-padded 24-hour time in the same layout that formatDateToCalendar
		// parses, so this output can be read back.
		MessageFormat mf = new MessageFormat("{0,date,yyyy-MM-dd HH:mm:ss}");
		Object[] objs = new Object[1];
		objs[0] = now.getTime();
		return mf.format(objs);
		}
	
	/**
	 * 指定した日時を文字列にして返す
	 */
	public static String formatDate(Calendar now){
		MessageFormat mf = new MessageFormat("{0,date,yyyy-MM-dd HH:mm:ss}");
		Object[] objs = new Object[1];
		objs[0] = now.getTime();
		return mf.format(objs);
	}
	
	/**
	 * 指定した日付を文字列にして返す
	 */
	public static String formatDateYMD(Calendar now){
		// Date only, without the time part, so formatDateToCalendar cannot parse this output.
		MessageFormat mf = new MessageFormat("{0,date,yyyy-MM-dd}");
		Object[] objs = new Object[1];
		objs[0] = now.getTime();
		return mf.format(objs);
	}
	
	/**
	 * dateStr　文字列をCalendar型へ変換
	 */
	public static Calendar formatDateToCalendar(String dateStr){
		
		// Null input returns null instead of reaching the parser.
		if (dateStr == null) {
			return null;
		}

		final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat dateformat = new SimpleDateFormat(DATE_PATTERN);
		java.util.Date d = null;
		try {
			d = new java.util.Date(
					dateformat.parse(dateStr).getTime());
		} catch (ParseException e) {
			// A string that does not match the pattern has its stack trace printed and yields
			// null, so callers must check the result.
			e.printStackTrace();
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		
		return cal;

	}

	/**
	 * Viewの全ての子Viewの参照先を解放する
	 *
	 * @param view View
	 */
	public static final void cleanupView(View view) {
		// ImageButton is tested first because it is a subclass of ImageView; either branch clears
		// the drawable reference.
		if (view instanceof ImageButton) {
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		}

		// Recursion walks the whole tree depth first, so every nested ImageView below the given
		// view also loses its drawable.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				Config.cleanupView(vg.getChildAt(i));
			}
		}
	}

	/**
	 * Activity復元フラグの取得
	 */
	public static Boolean isActivityRestore() {
		SharedPreferences preferrences;
		// Reads the Activity's default shared preferences; false is returned when the flag was
		// never stored.
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		return preferrences.getBoolean(Define.SAVE_DATA_KEY_ACTIVITY_RESTORE, false);
	}

	/**
	 * Activity復元フラグのセット
	 */
	public static void setIsActivityRestore(Boolean isActivityRestore) {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		// commit writes synchronously on the calling thread, so the value is stored when this
		// returns.
		preferrences.edit().putBoolean(Define.SAVE_DATA_KEY_ACTIVITY_RESTORE, isActivityRestore).commit();
	}


	/**
	 * レビューポップアップフラグの取得
	 */
	public static Boolean isReviewPopup() {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		return preferrences.getBoolean(Define.SAVE_DATA_KEY_REVIEW_POPUP, false);
	}

	/**
	 * レビューポップアップフラグのセット
	 */
	public static void setReviewPopup(Boolean isReviewPopup) {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		preferrences.edit().putBoolean(Define.SAVE_DATA_KEY_REVIEW_POPUP, isReviewPopup).commit();
	}

	/**
	 * テーマ変更回数の取得
	 */
	public static int getChangeThemeCount() {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		// Starts at 0 when no count was ever stored.
		return preferrences.getInt(Define.SAVE_DATA_KEY_CHANGE_THEME_COUNT, 0);
	}

	/**
	 * テーマ変更回数のセット
	 */
	public static void setChangeThemeCount(int count) {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		preferrences.edit().putInt(Define.SAVE_DATA_KEY_CHANGE_THEME_COUNT, count).commit();
	}

	/**
	 * リマインダー通知が起動するか
	 */
	public static Boolean isReminder() {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		// Unlike the other flags, a reminder setting that was never stored counts as on.
		return preferrences.getBoolean(Define.SAVE_DATA_KEY_REMINDER, true);
	}

	/**
	 * リマインダー通知の有無をセットする
	 *
	 * @param isReminder 通知するならtrue
	 */
	public static void setIsReminder(Boolean isReminder) {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		preferrences.edit().putBoolean(Define.SAVE_DATA_KEY_REMINDER, isReminder).commit();
	}

	/**
	 * リマインダー通知時間の取得
	 */
	public static String getReminderTime() {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		// Defaults to "13:00" in hours:minutes form when no time was saved.
		return preferrences.getString(Define.SAVE_DATA_KEY_REMINDER_TIME, "13:00");
	}

	/**
	 * リマインダー通知時間をセットする
	 *
	 * @param time 通知時間
	 */
	public static void setReminderTime(String time) {
		SharedPreferences preferrences;
		preferrences = PreferenceManager.getDefaultSharedPreferences(sharedInstance.activity);
		preferrences.edit().putString(Define.SAVE_DATA_KEY_REMINDER_TIME, time).commit();
	}

	/**
	 * 画面表示をGoogleAnalyticsに送信
	 */
	public static void sendScreenName(String screenName) {
		// The Tracker comes from the application object, which must be a ZeroMirrorApplication, or
		// the cast throws ClassCastException.
		Tracker t = ((ZeroMirrorApplication) sharedInstance.activity.getApplication()).getTracker();

		// setScreenName stays on the tracker, so later hits sent through it, including events,
		// carry this screen name.
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * イベント情報をGoogleAnalyticsに送信 (画面遷移の時以外に送信)
	 */
	public static void sendEvent(String category, String action, String label) {
		Tracker t = ((ZeroMirrorApplication) sharedInstance.activity.getApplication()).getTracker();

		// Build and send an Event.
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	/**
	 * ユーザー情報などDimensionをGoogleAnalyticsに送信
	 */
	public static void sendCustomDimension(int index, String value) {
		// The dimension is attached to a screen view hit; index must match a custom dimension
		// index such as the ones in Define.
		Tracker t = ((ZeroMirrorApplication) sharedInstance.activity.getApplication()).getTracker();

		// Build and send a screen view with the dimension.
		t.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(index, value).build());
	}

	/**
	 * yyyyMMdd形式の誕生日から年齢を返す
	 *
	 * @param birth_day 誕生日(yyyyMMdd)
	 */
	public static long convertBirthdayToAge(String birth_day) throws ParseException {
		// The birthday is parsed before any check, so a string that is not in yyyyMMdd form raises
		// ParseException to the caller.
		long age = 0;

		// 変換クラス
		Calendar birthCal = getBirthCal(birth_day);

		Date now = new Date();

		// 誕生日が未来だった場合skip
		if (birthCal.getTime().after(now)) {
			// A birthday later than now gives an age of 0.
			age = 0;
		} else {
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(now);
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String nowYmd = df.format(now);

			// With both dates read as yyyyMMdd numbers, the year difference lands in the
			// ten-thousands place and the month-day parts subtract below it. If today's month-day
			// is still before the birthday's, the total falls short of the full multiple of 10000,
			// and integer division gives one year less. For example, a 25-year difference minus 50
			// in month-day is 249,950, which gives 24.
			age = (Long.parseLong(nowYmd) - Long.parseLong(birth_day)) / 10000;
		}

		return age;
	}

	/**
	 * 誕生日をCalendar型に変換して返す
	 *
	 * @param birth_day 誕生日(yyyyMMdd)
	 */
	public static Calendar getBirthCal(String birth_day) throws ParseException {

		// 変換クラス
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

		// 指定日付(誕生日)
		Calendar cal = Calendar.getInstance();
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
		// failing; for example, a month of 13 moves into the next year.
		cal.setTime(df.parse(birth_day));

		return cal;
	}

	/**
	 * ローカル通知設定
	 */
	public static void setReminder(int hours, int minutes) {
		Calendar cal = Calendar.getInstance();
		// Captures now before the fields are overwritten, so the comparison below is against the
		// actual current time.
		long nowTime = cal.getTimeInMillis();

		// Rewrites today's calendar to the requested hour and minute with zero seconds and
		// milliseconds; hours is read as 24-hour time.
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// 通知時間を過ぎていたら次の日の同じ時間に設定
		if (nowTime >= cal.getTimeInMillis()) {
			// Calendar is lenient by default, so a day past the end of the month rolls into the
			// next month. For example, at 14:00 with a 13:00 reminder, the first alarm is tomorrow
			// at 13:00.
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
		}

		// 設定時間から一日のインターバルで設定
		AlarmManager am = (AlarmManager) sharedInstance.activity.getSystemService(sharedInstance.activity.ALARM_SERVICE);
		// The start time is always in the future after the check above.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, getBroadcast());
	}

	/**
	 * ローカル通知解除
	 */
	public static void removeReminder() {
		// Cancels through a PendingIntent built by the same getBroadcast, so it addresses the same
		// ReminderReceiver Intent that setReminder registered.
		AlarmManager am = (AlarmManager) sharedInstance.activity.getSystemService(sharedInstance.activity.ALARM_SERVICE);
		am.cancel(getBroadcast());
	}

	/**
	 * 通知の受け皿の取得
	 *
	 * @return 通知用のPendingIntent
	 */
	public static PendingIntent getBroadcast() {
		// Request code 0 and an explicit Intent for ReminderReceiver identify the reminder;
		// FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before a new one is
		// made.
		return PendingIntent.getBroadcast(sharedInstance.activity, 0, new Intent(sharedInstance.activity, ReminderReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
