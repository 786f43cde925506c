/*
 * Subclasses the library's RequestParams without adding members; the client builds every request
 * with it.
 */
package jp.co.tordalix.a.suiro;

import com.loopj.android.http.RequestParams;

public class ASuiroRequestParams extends RequestParams {
}
