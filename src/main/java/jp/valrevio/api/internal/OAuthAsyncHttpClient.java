/*
 * Signs GET and POST requests with OAuth using HMAC-SHA1, then sends them through the inherited
 * async client. setOAuthConsumer must be called before get or post for signing to happen; until
 * then requests are sent unsigned. Both request methods build an HttpClient request, pass it
 * through the shared signing step, then hand it to sendRequest with the client's own HTTP client
 * and context.
 */
package jp.valrevio.api.internal;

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

    private OAuthConsumer mOAuthConsumer;

    public void setOAuthConsumer(String consumerKey, String consumerSecret) {
        // Each call replaces any earlier consumer, so the latest key pair signs all later
        // requests.
        mOAuthConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        mOAuthConsumer.setMessageSigner(new HmacSha1MessageSigner());
    }

    @Override
    public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Parameters are folded into the URL before signing, so they are part of the URI that gets
        // signed.
        HttpGet httpGet = new HttpGet(getUrlWithQueryString(url, params));
        signHttpRequestWithOauth(httpGet);
        sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), httpGet, null, responseHandler, null);
    }

    @Override
    public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        HttpPost httpPost = new HttpPost(url);
        // The body entity is attached before signing so it is already in place when the request is
        // signed.
        if(params != null)
            httpPost.setEntity(params.getEntity());
        signHttpRequestWithOauth(httpPost);
        sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), httpPost, null, responseHandler, null);
    }

    private void signHttpRequestWithOauth(HttpRequest request) {
        if (mOAuthConsumer != null) {
            try {
                mOAuthConsumer.sign(request);
            } catch (OAuthMessageSignerException e) {
            } catch (OAuthExpectationFailedException e) {
            } catch (OAuthCommunicationException e) {
            }
        }
    }

}
