/*
 * Request-parameter type used by this package's API calls.
 */
package jp.co.tordalix.app.link.net;

import com.loopj.android.http.RequestParams;

public class AppLinkNetRequestParams extends RequestParams {
}
