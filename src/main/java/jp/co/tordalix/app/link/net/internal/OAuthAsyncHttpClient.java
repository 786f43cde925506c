/*
 * Extends the async HTTP client so that GET and POST requests are signed with OAuth using
 * HMAC-SHA1 before they are sent. Each override builds the request object itself: the GET with its
 * query string in the URL, the POST with the parameters as its body. This lets the signer add its
 * signature to that object before the parent's sendRequest dispatches it. Signing happens only
 * after setOAuthConsumer has been called; until then requests go out unsigned.
 */
package jp.co.tordalix.app.link.net.internal;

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
     * Null until setOAuthConsumer runs; while null, signHttpRequestWithOauth does nothing.
     */
    private OAuthConsumer mOAuthConsumer;

    /**
     * Replaces any earlier consumer; the commons-http consumer signs Apache HttpRequest objects in
     * place.
     */
    public void setOAuthConsumer(String key, String secret) {
    	mOAuthConsumer = new CommonsHttpOAuthConsumer(key, secret);
  	    mOAuthConsumer.setMessageSigner(new HmacSha1MessageSigner());
    }

    @Override
    public void get(final String url, RequestParams queryParams, final AsyncHttpResponseHandler responseHandler) {
        // The query string is put in the URL before signing, so the signature covers those
        // parameters.
        HttpGet request = new HttpGet(getUrlWithQueryString(url, queryParams));
        signHttpRequestWithOauth(request);
        sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null, responseHandler, null);
    }

    @Override
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpPost request = new HttpPost(url);
        // With null params the POST is sent without a body.
        if(params != null) {
        	request.setEntity(params.getEntity());
        }
        // Signed after the body is attached, so the signer sees the request as it will be sent.
        signHttpRequestWithOauth(request);
        sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null, responseHandler, null);
	}

    private void signHttpRequestWithOauth(HttpRequest request) {
        if(mOAuthConsumer != null) {
            try {
                mOAuthConsumer.sign(request);
            } catch (OAuthMessageSignerException e) {
            } catch (OAuthExpectationFailedException e) {
            } catch (OAuthCommunicationException e) {
            }
        }
    }

}
