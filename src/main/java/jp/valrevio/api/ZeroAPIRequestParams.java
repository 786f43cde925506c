/*
 * Request parameters that start out holding client=android plus the default Locale's language and
 * country, read when each instance is constructed.
 */
package jp.valrevio.api;

import com.loopj.android.http.RequestParams;

import java.util.Locale;

/**
 * APIリクエストのパラメータを保持する<br>
 * client/lang/countryを自動でセットする
 */
public class ZeroAPIRequestParams extends RequestParams {
    public ZeroAPIRequestParams() {
        put("client", "android");
        put("lang", Locale.getDefault().getLanguage());
        put("country", Locale.getDefault().getCountry());
    }
}
