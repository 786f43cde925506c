/*
 * Fetches the menu items for one app key from the service and reports each stage of the request to
 * a caller-supplied listener. The GET goes through a single OAuth-signing client shared by every
 * instance, so a consumer set through any instance signs the requests of all of them. On success
 * the reply's menu_items value is turned back into text and parsed by MenuItemGen. Parse errors
 * and HTTP errors both end in the String onFailure handler, which passes the listener a status
 * code and the raw body. The base URL is read from the mirror.applink.url system property, with a
 * built-in fallback.
 */
package jp.co.tordalix.app.link.net;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.List;

import jp.co.tordalix.app.link.net.internal.OAuthAsyncHttpClient;
import jp.co.tordalix.app.link.net.listener.OnGetMenuItemListener;
import jp.co.tordalix.app.link.net.model.MenuItem;
import jp.co.tordalix.app.link.net.model.MenuItemGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkNetClient {
	private static final String DEBUG_BASE_URL = "http://test.service.example/";
	/**
	 * Read once when the class loads, so setting the property later has no effect.
	 */
	private static final String BASE_URL = System.getProperty("mirror.applink.url", "http://service.example/");

    protected static OAuthAsyncHttpClient client = new OAuthAsyncHttpClient();

    /**
     * Call this before getMenuItem for requests to be signed; a later call replaces the consumer
     * for every instance.
     */
    public void setOAuthConsumer(String key, String secret) {
    	client.setOAuthConsumer(key, secret);
    }

    public void getMenuItem(final OnGetMenuItemListener listener, String app_key) {
        // No parameters are added.
        final AppLinkNetRequestParams params = new AppLinkNetRequestParams();
        // For example, app_key "abc" gives api/v1/menu_item/abc, resolved against the base URL.
        String url = "api/v1/menu_item/" + app_key;

        client.get(getAbsoluteUrl(url), params,  new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // org.json throws JSONException if menu_items is absent; the value is
                    // re-serialized because MenuItemGen parses text.
                    List<MenuItem> menu_items = MenuItemGen.getList(json.get("menu_items").toString());
                    listener.onSuccess(menu_items);
                } catch (JSONException e) {
                    // Parse errors go through the String failure handler, so the listener sees
                    // them as failures with status 0.
                    onFailure(e, json.toString());
                } catch (IOException e) {
                    onFailure(e, json.toString());
                } catch (JsonFormatException e) {
                    onFailure(e, json.toString());
                }
            }
            @Override
            public void onFailure(Throwable e, JSONObject json) {
                onFailure(e, json.toString());
            }
            @Override
            public void onFailure(Throwable e, String content) {
                // Stays 0 when the error carries no HTTP status, as with network or parse errors.
                int statusCode = 0;
                if(e instanceof HttpResponseException){
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }
                listener.onFailure(statusCode, content);
            }
            @Override
            public void onFinish(){
                listener.onFinish();
            }
        });
    }

    /**
     * Plain concatenation with no separator added, so the relative path must not start with a
     * slash.
     */
    protected String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }
}
