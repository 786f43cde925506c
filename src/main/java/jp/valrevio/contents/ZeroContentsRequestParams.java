/*
 * Request parameters that always carry the client "android" plus the device default locale's
 * language and country codes, added to every API call.
 */
package jp.valrevio.contents;

import com.loopj.android.http.RequestParams;

import java.util.Locale;

public class ZeroContentsRequestParams extends RequestParams {

	private static final String CLIENT = "client";
	private static final String LANG = "lang";
	private static final String COUNTRY = "country";

	public ZeroContentsRequestParams() {
		super();
		this.put(CLIENT, "android");
		this.put(LANG, Locale.getDefault().getLanguage());
		this.put(COUNTRY, Locale.getDefault().getCountry());
	}

}
