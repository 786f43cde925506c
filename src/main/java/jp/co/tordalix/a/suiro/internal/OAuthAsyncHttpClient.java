/*
 * Sends GET and POST requests through the asynchronous client, signing each with an OAuth
 * HMAC-SHA1 header once consumer credentials are set. Callers call setOAuthConsumer first. Each
 * request is then built, signed and passed to sendRequest together with the caller's response
 * handler.
 */
package jp.co.tordalix.a.suiro.internal;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class OAuthAsyncHttpClient extends AsyncHttpClient {
	
	/**
	 * Null until setOAuthConsumer runs; while null, requests go out without an OAuth header.
	 */
	private OAuthConsumer mOAuthConsumer;

	public void setOAuthConsumer(final String consumerKey, final String consumerSecret) {
		mOAuthConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		mOAuthConsumer.setMessageSigner(new HmacSha1MessageSigner());
	}

	@Override
	public void get(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		// The query string is joined to the URL before signing, so the signature covers the final
		// URL.
		final HttpGet httpGet = new HttpGet(getUrlWithQueryString(url, params));
		signHttpRequestWithOauth(httpGet);
		// The cast assumes getHttpClient returns a DefaultHttpClient; any other client would throw
		// ClassCastException here.
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), httpGet, null, responseHandler, null);
	}

	@Override
	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		final HttpPost httpPost = new HttpPost(url);
		if (params != null) {
			// The body is attached before signing, so the signer sees the finished request.
			httpPost.setEntity(params.getEntity());
		}
		signHttpRequestWithOauth(httpPost);
		sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), httpPost, null, responseHandler, null);
	}

	/**
	 * HTTPリクエストにOAuthヘッダを追加する.
	 * 
	 * @param httpRequest
	 *            OAuthヘッダを追加するHTTPリクエスト
	 */
	private void signHttpRequestWithOauth(final HttpRequest httpRequest) {
		if (mOAuthConsumer != null) {
			try {
				mOAuthConsumer.sign(httpRequest);
			} catch (OAuthMessageSignerException e) {
			} catch (OAuthExpectationFailedException e) {
			} catch (OAuthCommunicationException e) {
			}
		}
	}
}
