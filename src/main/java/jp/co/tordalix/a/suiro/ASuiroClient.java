/*
 * Sends user-info, purchase and ad impression or click logs, and fetches ads, over an HTTP API for
 * the app. Each public method builds its data and then starts a new worker thread. That thread
 * looks up the advertising ID through Config, which blocks, and then issues an asynchronous
 * request through the single static client, so calls made one after another may reach the server
 * in any order. The mode given at construction picks the base URL for every request. Outcomes go
 * to listener objects, and a failure is reduced to an HTTP status code (0 when there is none) plus
 * the response body.
 */
package jp.co.tordalix.a.suiro;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;

import jp.co.tordalix.a.suiro.internal.OAuthAsyncHttpClient;
import jp.co.tordalix.a.suiro.listener.OnGetAdListener;
import jp.co.tordalix.a.suiro.listener.OnPostAdLogListener;
import jp.co.tordalix.a.suiro.listener.OnPostUserInfoLogListener;
import jp.co.tordalix.a.suiro.model.ASuiroAd;
import jp.co.tordalix.a.suiro.model.ASuiroAdGen;
import jp.co.tordalix.a.suiro.model.ASuiroUserLogInfo;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class ASuiroClient {
  private static final String URL_API_LOG_USER_INFO = "api/log/user/info";
  private static final String URL_API_LOG_AD = "api/log/ad";
  private static final String URL_API_AD = "api/ad";

  private static final String PARAM_PROJECT_ID = "project_id";
  private static final String PARAM_IDFA = "idfa";
  private static final String PARAM_LOG_TYPE = "log_type";
  private static final String PARAM_AD_FRAME_ID = "ad_frame_id";
  private static final String PARAM_AD_ID = "ad_id";
  private static final String PARAM_LOGIN = "login";
  private static final String PARAM_PURCHASE_VALUE = "purchase_value";
  private static final String PARAM_PURCHASE_CURRENCY = "purchase_currency";
  private static final String PARAM_OS = "os";
  private static final String PARAM_OS_VALUE = "android";
  private static final String PARAM_OS_VERSION = "os_version";
  private static final String PARAM_DEVICE = "device";
  private static final String PARAM_CARRIER = "carrier";
  private static final String PARAM_APP_VERSION = "app_version";
  private static final String PARAM_LANGUAGE = "language";
  private static final String PARAM_COUNTRY = "country";
  private static final String PARAM_SEX = "sex";
  private static final String PARAM_AGE = "age";
  private static final String PARAM_APP_USER_ID = "app_user_id";
  private  static final String PARAM_IS_LIMIT_TRACKING = "is_limit_tracking";

  /**
   * Only setup sends the login flag, and its presence also makes the worker thread fetch the
   * limit-tracking flag.
   */
  private static final String PARAM_LOGIN_VALUE = "1";
  /**
   * Values for log_type: an impression is "0" and a click is "1".
   */
  private static final String AD_LOG_TYPE_IMP = "0";
  private static final String AD_LOG_TYPE_CLICK = "1";

  private static final String TAG = "test";

  /**
   * Static, so one HTTP client is shared by every instance of this class and carries every request
   * they make.
   */
  protected static OAuthAsyncHttpClient client = new OAuthAsyncHttpClient();

  /**
   * Passed to Config.getAbsoluteUrl on each request; API_MODE_NORMAL and any value Config does not
   * list both resolve to the release base URL.
   */
  private int mApiMode;

  public ASuiroClient() {
    this.mApiMode = Config.API_MODE_NORMAL;
  }

  public ASuiroClient(int apiMode) {
    this.mApiMode = apiMode;
  }

  /**
   * ユーザー情報、広告IDの取得後、ログを送信
   *
   * @param context
   * @param projectId
   * @param userId
   */
  public void setup(final Context context, String projectId, String userId) {

    //set data
    final ASuiroUserLogInfo user = new ASuiroUserLogInfo();

    user.setProjectId(projectId);
    // Setting login marks this as the setup log, and fetchAdIdPostUserInfoLog adds the
    // limit-tracking flag only when login is non-empty.
    user.setLogin(PARAM_LOGIN_VALUE);
    user.setOs(PARAM_OS_VALUE);
    user.setOsVersion(Build.VERSION.RELEASE);
    user.setDevice(Build.MODEL);
    // Build.BRAND is what gets sent under the carrier key.
    user.setCarrier(Build.BRAND);
    user.setAppVersion(Config.getVersionName(context));
    user.setLanguage(Config.getLanguage());
    user.setCountry(Config.getCountry());
    user.setAppUserId(userId);

    // Returns at once: the ID lookup and the post run on a new thread, and nothing reports back to
    // the caller.
    fetchAdIdPostUserInfoLog(context, user);

  }


  /**
   * 購入ログ送信
   *
   * @param context
   * @param projectId
   * @param purchaseValue
   * @param purchaseCurrency
   * @param userId
   */
  public void sendPurchaseLog(final Context context, String projectId, String purchaseValue, String purchaseCurrency,
                              String userId) {
    // No login, OS or device fields are set, so postUserInfoLog skips them and no limit-tracking
    // lookup happens. The request carries project_id, app_user_id, purchase_value and
    // purchase_currency, plus idfa when an ID is found.
    final ASuiroUserLogInfo user = new ASuiroUserLogInfo();

    user.setProjectId(projectId);
    user.setAppUserId(userId);
    user.setPurchaseValue(purchaseValue);
    user.setPurchaseCurrency(purchaseCurrency);

    fetchAdIdPostUserInfoLog(context, user);
  }


  /**
   * 広告Impログ送信
   *
   * @param context
   * @param adId
   * @param adFrameId
   */
  public void sendAdImp(Context context, String adId, String adFrameId) {
    // Takes the same path as a click and differs only in log_type "0".
    fetchAdIdPostAdLog(context, adId, adFrameId, AD_LOG_TYPE_IMP);
  }

  /**
   * 広告Clickログ送信
   *
   * @param context
   * @param adId
   * @param adFrameId
   */
  public void sendAdClick(Context context, String adId, String adFrameId) {

    fetchAdIdPostAdLog(context, adId, adFrameId, AD_LOG_TYPE_CLICK);

  }

  /**
   * 広告を取得
   *
   * @param context
   * @param getAdListener
   * @param adFrameId
   */
  public void getAdvertisement(final OnGetAdListener getAdListener,
                               final Context context, final String adFrameId) {

    // The advertising-ID lookup blocks, so it runs on its own thread. Anything thrown here or by
    // getAd is only logged, and the listener is then never called.
    Thread adIdThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // A null ID is allowed, and getAd then leaves out the idfa parameter.
          String idfa = Config.getAdvertisingId(context);
          getAd(getAdListener, idfa, adFrameId);
        } catch (Exception e) {
          Log.d(TAG, "getAdvertisement catch：" + e.toString());
        }
      }
    });
    adIdThread.start();
  }


  private void fetchAdIdPostUserInfoLog(final Context context,
                                        final ASuiroUserLogInfo user) {
    Thread adIdThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String idfa = Config.getAdvertisingId(context);
          // This may be null when the ID lookup failed, in which case postUserInfoLog omits idfa.
          user.setIdfa(idfa);
          // Only the setup path sets login, so this second lookup happens only there; it yields
          // "true", "false" or null.
          if (!TextUtils.isEmpty(user.getLogin())) {
            String isLAT = Config.getLimitAdTrackingEnabled(context);
            user.setLimitTracking(isLAT);
          }

          // A fresh listener for each request receives onStart, onFailure and onFinish.
          final OnPostUserInfoLogListener listener = new OnPostUserInfoLogListener();

          postUserInfoLog(listener, user);
        } catch (Exception e) {
          Log.d(TAG, "fetchAdIdPostUserInfoLog catch：" + e.toString());
        }
      }
    });
    adIdThread.start();
  }

  private void fetchAdIdPostAdLog(final Context context, final String adId,
                                  final String adFrameId, final String adLogType) {

    Thread adIdThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String idfa = Config.getAdvertisingId(context);
          final OnPostAdLogListener listener = new OnPostAdLogListener();
          postAdLog(listener, idfa, adId, adFrameId, adLogType);
        } catch (Exception e) {
          Log.d(TAG, "fetchAdIdPostAdLog catch：" + e.toString());
        }
      }
    });
    adIdThread.start();
  }

  private void postUserInfoLog(final OnPostUserInfoLogListener listener, ASuiroUserLogInfo user) {

    // Without a project ID nothing is sent, and no listener callback fires.
    if (user == null || TextUtils.isEmpty(user.getProjectId())) {
      return;
    }
    ASuiroRequestParams params = new ASuiroRequestParams();
    params.put(PARAM_PROJECT_ID, user.getProjectId());

    // Each optional field is sent only when non-empty, so null and "" are treated alike and the
    // key is left out.
    if (!TextUtils.isEmpty(user.getIdfa())) {
      params.put(PARAM_IDFA, user.getIdfa());
    }

    if (!TextUtils.isEmpty(user.getLogin())) {
      params.put(PARAM_LOGIN, user.getLogin());
    }

    if (!TextUtils.isEmpty(user.getPurchaseValue())) {
      params.put(PARAM_PURCHASE_VALUE, user.getPurchaseValue());
    }

    if (!TextUtils.isEmpty(user.getPurchaseCurrency())) {
      params.put(PARAM_PURCHASE_CURRENCY, user.getPurchaseCurrency());
    }

    if (!TextUtils.isEmpty(user.getOs())) {
      params.put(PARAM_OS, user.getOs());
    }
    if (!TextUtils.isEmpty(user.getOsVersion())) {
      params.put(PARAM_OS_VERSION, user.getOsVersion());
    }
    if (!TextUtils.isEmpty(user.getDevice())) {
      params.put(PARAM_DEVICE, user.getDevice());
    }
    if (!TextUtils.isEmpty(user.getCarrier())) {
      params.put(PARAM_CARRIER, user.getCarrier());
    }
    if (!TextUtils.isEmpty(user.getAppVersion())) {
      params.put(PARAM_APP_VERSION, user.getAppVersion());
    }
    if (!TextUtils.isEmpty(user.getLanguage())) {
      params.put(PARAM_LANGUAGE, user.getLanguage());
    }
    if (!TextUtils.isEmpty(user.getCountry())) {
      params.put(PARAM_COUNTRY, user.getCountry());
    }
    if (!TextUtils.isEmpty(user.getSex())) {
      params.put(PARAM_SEX, user.getSex());
    }
    if (!TextUtils.isEmpty(user.getAge())) {
      params.put(PARAM_AGE, user.getAge());
    }
    if (!TextUtils.isEmpty(user.getAppUserId())) {
      params.put(PARAM_APP_USER_ID, user.getAppUserId());
    }
    if (!TextUtils.isEmpty(user.getLimitTracking())) {
      params.put(PARAM_IS_LIMIT_TRACKING, user.getLimitTracking());
    }

    // The body of a successful post is ignored; only start, failure and finish reach the listener.
    client.post(Config.getAbsoluteUrl(URL_API_LOG_USER_INFO, mApiMode), params, new JsonHttpResponseHandler() {

      @Override
      public void onStart() {
        listener.onStart();
      }

      @Override
      public void onSuccess(JSONObject json) {
      }

      @Override
      public void onFailure(Throwable error, JSONObject json) {
        // Routes JSON failures into the String overload, so status-code extraction lives in one
        // place.
        onFailure(error, json.toString());
        Log.d(TAG, "postUserInfoLog Failure:" + json.toString());
      }

      @Override
      public void onFailure(Throwable error, String responseBody) {
        // Stays 0 for any error that is not an HttpResponseException; a 500 reply, for example,
        // gives statusCode 500.
        int statusCode = 0;
        if (error instanceof HttpResponseException) {
          HttpResponseException hre = (HttpResponseException) error;
          statusCode = hre.getStatusCode();
        }

        Log.d(TAG, "postUserInfoLog Failure statusCode:" + String.valueOf(statusCode));
        listener.onFailure(statusCode, responseBody);
      }

      @Override
      public void onFinish() {
        listener.onFinish();
      }
    });

  }

  /**
   * Unlike the user-info post, ad_id, ad_frame_id and log_type are put unconditionally, and only
   * the advertising ID is optional.
   */
  private void postAdLog(final OnPostAdLogListener listener, String idfa, String adId,
                         String adFrameId, String logType) {
    ASuiroRequestParams params = new ASuiroRequestParams();

    if (!TextUtils.isEmpty(idfa)) {
      params.put(PARAM_IDFA, idfa);
    }

    params.put(PARAM_AD_ID, adId);
    params.put(PARAM_AD_FRAME_ID, adFrameId);
    params.put(PARAM_LOG_TYPE, logType);

    client.post(Config.getAbsoluteUrl(URL_API_LOG_AD, mApiMode), params, new JsonHttpResponseHandler() {

      @Override
      public void onStart() {
        listener.onStart();
      }

      @Override
      public void onSuccess(JSONObject json) {
      }

      @Override
      public void onFailure(Throwable error, JSONObject json) {
        onFailure(error, json.toString());
        Log.d(TAG, "postAdLog Failure:" + json.toString());
      }

      @Override
      public void onFailure(Throwable error, String responseBody) {
        int statusCode = 0;
        if (error instanceof HttpResponseException) {
          HttpResponseException hre = (HttpResponseException) error;
          statusCode = hre.getStatusCode();
        }

        Log.d(TAG, "postAdLog Failure statusCode:" + String.valueOf(statusCode));
        listener.onFailure(statusCode, responseBody);
      }

      @Override
      public void onFinish() {
        listener.onFinish();
      }
    });

  }

  /**
   * Issues a GET rather than a POST, with ad_frame_id and the optional idfa sent as parameters.
   */
  private void getAd(final OnGetAdListener listener, String idfa,
                     String adFrameId) {
    ASuiroRequestParams params = new ASuiroRequestParams();

    if (!TextUtils.isEmpty(idfa)) {
      params.put(PARAM_IDFA, idfa);
    }

    params.put(PARAM_AD_FRAME_ID, adFrameId);

    client.get(Config.getAbsoluteUrl(URL_API_AD, mApiMode), params, new JsonHttpResponseHandler() {

      @Override
      public void onStart() {
        listener.onStart();
      }

      @Override
      public void onSuccess(JSONObject json) {
        ASuiroAd ad;
        try {
          // If parsing fails the error is printed and the listener gets onFailure with status 0.
          ad = ASuiroAdGen.get(json.toString());
          // Success is reported only after the whole body has parsed into an ASuiroAd.
          listener.onSuccess(ad);
        } catch (IOException e) {
          e.printStackTrace();
          onFailure(e, json.toString());
        } catch (JsonFormatException e) {
          e.printStackTrace();
          onFailure(e, json.toString());
        } catch (Exception e) {
          // Any other exception is only logged, so the listener gets neither onSuccess nor
          // onFailure for this response.
          Log.d(TAG, e.toString());
        }
      }

      @Override
      public void onFailure(Throwable error, JSONObject json) {
        onFailure(error, json.toString());
      }

      @Override
      public void onFailure(Throwable error, String responseBody) {
        int statusCode = 0;
        if (error instanceof HttpResponseException) {
          HttpResponseException hre = (HttpResponseException) error;
          statusCode = hre.getStatusCode();
        }

        // Unlike the log posts, the ad fetch logs nothing here before passing the status and body
        // on.
        listener.onFailure(statusCode, responseBody);
      }

      @Override
      public void onFinish() {
        listener.onFinish();
      }
    });
  }
}
