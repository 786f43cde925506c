/*
 * Resolves the API base URL for a mode and gathers device and app values for the client's logs:
 * locale language and country, app version name, and the Google Play services advertising ID and
 * limit-tracking flag. Lookup failures are printed and turned into an empty version name, or a
 * null ID or flag, which the client then leaves out of its requests.
 */
package jp.co.tordalix.a.suiro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;

public class Config {

    public static final int API_MODE_NORMAL = 0;  //通常モード
    public static final int API_MODE_SLOW = 1;  //遅いレスポンス返す
    public static final int API_MODE_FAIL = 2;  //エラーの時のレスポンス
    public static final int API_MODE_DEBUG = 3;  //ステージング環境

    /**
     * The release base can be replaced at run time through the system property mirror.asuiro.url.
     * Every base ends with a slash, so relative paths are appended without one.
     */
    private static final String RELEASE_BASE_URL = System.getProperty("mirror.asuiro.url", "https://api.banner-hub.example/");
    private static final String FAIL_BASE_URL = "http://fail.staging.api.banner-hub.example/";
    private static final String SLOW_BASE_URL = "http://slow.staging.api.banner-hub.example/";
    private static final String DEBUG_BASE_URL = "https://staging.api.banner-hub.example/";

    public static String getAbsoluteUrl(String relativeUrl, int apiMode) {

        String url = "";

        // Example: ("api/ad", API_MODE_DEBUG) yields the staging base plus "api/ad".
        // API_MODE_NORMAL, or an unknown mode such as 9, falls to default and uses the release
        // base.
        switch (apiMode) {
            case API_MODE_FAIL:
                url = FAIL_BASE_URL + relativeUrl;
                break;
            case API_MODE_SLOW:
                url = SLOW_BASE_URL + relativeUrl;
                break;
            case API_MODE_DEBUG:
                url = DEBUG_BASE_URL + relativeUrl;
                break;
            default:
                url = RELEASE_BASE_URL + relativeUrl;
                break;
        }
        return url;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionName(Context context) {

        PackageManager pm = context.getPackageManager();
        String version = "";

        try {
            // Flag 0 requests no extra package data, since only versionName is read. On
            // NameNotFoundException the result stays "", and a package without a version name
            // yields null.
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAdvertisingId(Context context) {
        String adId = null;
        try {
            // A blocking call into Google Play services, so callers run it off the main thread.
            // Each caught failure leaves the result null, while other exceptions propagate to the
            // caller.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        return adId;
    }

    public static String getLimitAdTrackingEnabled(Context context) {
        String isLAT = null;
        try {
            // Queries the ID info a second time rather than reusing getAdvertisingId's result.
            // String.valueOf turns the boolean into "true" or "false", and any caught failure
            // leaves null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLAT = String.valueOf(adInfo.isLimitAdTrackingEnabled());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        return isLAT;
    }
}
