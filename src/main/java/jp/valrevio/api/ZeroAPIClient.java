/*
 * Wraps the service's REST endpoints behind one asynchronous client. Each public method builds a
 * ZeroAPIRequestParams, adds its own fields, sends a GET or POST through the shared static
 * OAuthAsyncHttpClient, and passes an anonymous handler that relays the library's start, success,
 * failure and finish callbacks to the caller's listener. JSON success bodies are turned into model
 * objects by the *Gen parsers before the listener sees them. Failures are reduced to an HTTP
 * status code plus the response text; the code is 0 when the error is not an
 * HttpResponseException. Most calls send the stored app version, so setAppVersion should run
 * before requests are issued.
 */
package jp.valrevio.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.StreamHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.valrevio.api.internal.OAuthAsyncHttpClient;
import jp.valrevio.api.listener.OnCheckLockStatusListener;
import jp.valrevio.api.listener.OnCheckMessageListener;
import jp.valrevio.api.listener.OnCreateUserListener;
import jp.valrevio.api.listener.OnDownloadProductListener;
import jp.valrevio.api.listener.OnGetHelpListener;
import jp.valrevio.api.listener.OnGetInAppProductsListener;
import jp.valrevio.api.listener.OnGetInitDataListener;
import jp.valrevio.api.listener.OnRegisterGcmListener;
import jp.valrevio.api.listener.OnShowUserListener;
import jp.valrevio.api.listener.OnUnlockProductListener;
import jp.valrevio.api.listener.OnUnregisterGcmListener;
import jp.valrevio.api.listener.OnVerifySignatureListener;
import jp.valrevio.api.model.InitDataGen;
import jp.valrevio.api.model.LockStatus;
import jp.valrevio.api.model.LockStatusGen;
import jp.valrevio.api.model.ProductGen;
import jp.valrevio.api.model.UserGen;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIクライアント
 */
public class ZeroAPIClient {
    private final static String TAG = "ZeroAPIClient";
    /**
     * A single static client serves every ZeroAPIClient instance, so OAuth settings and connection
     * handling are shared process-wide rather than per object.
     */
    protected static OAuthAsyncHttpClient client = new OAuthAsyncHttpClient();

    private static final String USER_ID = "user_id";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String KEY = "key";
    private final static String VERSION = "version";
    private static final String SIGNATURE = "signature";
    private static final String DATA = "data";
    private static final String DEBUG_BASE_URL = "https://staging.api.sample-service.example/";
    /**
     * The system property is read once, when the class is initialised; changing it later has no
     * effect on URLs built afterwards.
     */
    private static final String RELEASE_BASE_URL = System.getProperty("mirror.api.url", "https://api.sample-service.example/");

    private static final String DEBUG_RES_BASE_URL = "https://staging.res.sample-service.example/";
    /**
     * Base for resource downloads, resolved the same way as the API base. It is read once at class
     * load, with the hard-coded value as fallback.
     */
    private static final String RELEASE_RES_BASE_URL = System.getProperty("mirror.res.url", "https://res.sample-service.example/");

    private static final String AMAZON_ID = "amazon_id";
    private static final String SKU = "sku";
    private static final String ITEM_TYPE = "item_type";
    private static final String PURCHASE_TOKEN = "purchase_token";
    private static final String RVS_PRODUCTION_MODE = "rvs_production_mode";

    /**
     * Sent as the version parameter by most requests. It stays 0 until setAppVersion is called, so
     * requests made before that report version "0".
     */
    private int mAppVersion = 0;

    /***
     * OAuthのkeyとsecretをセットする
     * @param key consumer key
     * @param secret consumer secret
     */
    public void setOAuthConsumer(String key, String secret) {
        // Because client is static, keys set through any instance apply to requests made by all
        // instances.
        client.setOAuthConsumer(key, secret);
    }

    /**
     * ユーザ登録
     * @param listener OnCreateUserListener
     */
    public void createUser(final OnCreateUserListener listener) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        // With setAppVersion(12) called earlier, this puts version=12 alongside the client, lang
        // and country values that the params constructor already added.
        params.put(VERSION, String.valueOf(mAppVersion));
        // POST to the users endpoint. The server's reply is expected to contain a "user" object.
        client.post(getAbsoluteUrl("users"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only the "user" object is parsed; other top-level fields in the response are
                    // dropped. If "user" is missing or does not parse, the listener gets onFailure
                    // with status 0.
                    jp.valrevio.api.model.User user = UserGen.get((response.get("user").toString()));
                    listener.onSuccess(user);
                } catch (JSONException e) {
                    onFailure(e, response.toString());
                } catch (IOException e) {
                    onFailure(e, response.toString());
                } catch (JsonFormatException e) {
                    onFailure(e, response.toString());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // JSON error bodies are flattened to text and routed to the String overload, so
                // status-code extraction and listener notification happen in one place.
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Defaults to 0 for failures that carry no HTTP status, such as a JSONException
                // raised while parsing a success body. A 404 response instead yields statusCode
                // 404.
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * ユーザ情報を取得する
     * @param listener　OnShowUserListener
     * @param userId　取得するユーザのuser_id
     */
    public void showUser(final OnShowUserListener listener, String userId) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        // userId is concatenated straight into the path, so "abc" requests users/abc.
        client.get(getAbsoluteUrl("users/" + userId), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Same extraction as createUser: only the nested "user" object is turned into
                    // a User.
                    jp.valrevio.api.model.User user = UserGen.get((response.get("user").toString()));
                    listener.onSuccess(user);
                } catch (JSONException e) {
                    onFailure(e, response.toString());
                } catch (IOException e) {
                    onFailure(e, response.toString());
                } catch (JsonFormatException e) {
                    onFailure(e, response.toString());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * お知らせを取得する
     * @param listener OnCheckMessageListener
     * @param userId
     * @param displayCount versionとして送信する値
     */
    public void checkMessage(final OnCheckMessageListener listener, String userId, int displayCount) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(USER_ID, userId);
        // This endpoint sends the caller's displayCount under the version key instead of
        // mAppVersion. For example, displayCount 3 sends version=3 whatever setAppVersion stored.
        params.put(VERSION, String.valueOf(displayCount));
        client.get(getAbsoluteUrl("messages"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without "url" goes to onFailure with status 0.
                    String url = response.getString("url");
                    listener.onSuccess(url);
                } catch (JSONException e) {
                    onFailure(e, response.toString());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Same funnel as the other handlers: JSON error body to text, then the String
                // overload.
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * 製品のロック状況を確認する
     * @param listener OnCheckLockStatusListener
     * @param userId
     * @param key ロック状況を確認したい製品のkey
     */
    public void checkLockStatus(final OnCheckLockStatusListener listener, String userId, String key) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        params.put(KEY, key);
        // Lock status is read with GET, so this query does not change server state the way
        // unlockProduct's POST does.
        client.get(getAbsoluteUrl("products/check_lock_status"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The whole response body is parsed as the LockStatus, unlike the user calls,
                    // which pull out a nested "user" field first.
                    LockStatus status = LockStatusGen.get(response.toString());
                    listener.onSuccess(status);
                } catch (IOException e) {
                } catch (JsonFormatException e) {
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * 製品をアンロックする
     * @param listener　OnUnlockProductListener
     * @param userId
     * @param key アンロックしたい製品のkey
     */
    public void unlockProduct(final OnUnlockProductListener listener, String userId, String key) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        params.put(KEY, key);
        // POST to unlock. A 200 reply and a 403 reply both carry the user and product objects, but
        // they reach different listener methods.
        client.post(getAbsoluteUrl("products/unlock"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    jp.valrevio.api.model.User user = UserGen.get(response.get("user").toString());
                    // The reply must contain both "user" and "product" keys before onSuccess is
                    // called with the pair.
                    jp.valrevio.api.model.Product product = ProductGen.get(response.get("product").toString());
                    listener.onSuccess(user, product);
                } catch (JSONException e) {
                } catch (IOException e) {
                } catch (JsonFormatException e) {
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // A 403 that arrives with a JSON body is treated as a distinct outcome: its "user"
                // and "product" are parsed and handed to onEnoughPoint instead of the generic
                // failure path.
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    if (hre.getStatusCode() == 403) {
                        try {
                            jp.valrevio.api.model.User user = UserGen.get(errorResponse.get("user").toString());
                            jp.valrevio.api.model.Product product = ProductGen.get(errorResponse.get("product").toString());
                            listener.onEnoughPoint(user, product);
                            return;
                        } catch (JSONException e1) {
                            return;
                        } catch (IOException e1) {
                            return;
                        } catch (JsonFormatException e1) {
                            return;
                        }
                    }
                }
                // Non-HTTP errors and every status other than 403 fall through to the shared
                // String handler, which reports status and text to listener.onFailure.
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * 製品をダウンロードする
     * @param listener　OnDownloadProductListener
     * @param userId
     * @param key ダウンロードしたい製品のkey
     */
    public void downloadProduct(final OnDownloadProductListener listener, String userId, String key) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        params.put(KEY, key);
        // Downloads go to the resource host rather than the API host and use a stream handler, so
        // the body is never parsed as JSON here.
        client.get(getResAbsoluteUrl("products/download"), params, new StreamHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(InputStream stream) {
                // The InputStream is handed straight to the listener without being read or
                // buffered by this class.
                listener.onSuccess(stream);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // The stream handler has no JSON failure overload, so the error body arrives only
                // as text.
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, content);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * 全ての内部製品のステータスを取得
     * @param listener　OnGetInAppProductsListener
     */
    public void getInAppProducts(final OnGetInAppProductsListener listener) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        // The in-app products endpoint answers with a top-level JSON array, which is why the array
        // form of onSuccess is overridden.
        client.get(getAbsoluteUrl("products/in_app_products"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // Each array element is read with getString and parsed one at a time. If one
                    // element fails, the whole list is dropped and onFailure is called instead.
                    List<jp.valrevio.api.model.Product> products = new ArrayList<jp.valrevio.api.model.Product>();
                    int i = 0;
                    while (i < response.length()) {
                        // Products are added in array order. A three-element array yields a
                        // three-item list, and an empty array yields an empty list that still goes
                        // to onSuccess.
                        products.add(ProductGen.get(response.getString(i)));
                        i++;
                    }

                    listener.onSuccess(products);
                } catch (JSONException e) {
                    onFailure(e, response.toString());
                } catch (IOException e) {
                    onFailure(e, response.toString());
                } catch (JsonFormatException e) {
                    onFailure(e, response.toString());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Amazonアプリ内決済の有効性をチェック
     * @param listener　OnVerifySignatureListener
     * @param userId
     * @param amazonId
     * @param sku Product: メタデータから取得できる product.sku
     * @param itemType Product: メタデータから取得できる product.item_type
     * @param purchaseToken PurchaseResponse: レシートから取得できる receipt.purchaseToken
     * @param rvsProductionMode テスト環境の場合のみ false
     */
    public void verifyAmazonSignature(final OnVerifySignatureListener listener, String userId, String amazonId, String sku, String itemType, String purchaseToken, boolean rvsProductionMode) {
        // Unlike most calls, no version parameter is added here; only the user, store and receipt
        // fields follow the constructor defaults.
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(USER_ID, userId);
        params.put(AMAZON_ID, amazonId);
        params.put(SKU, sku);
        params.put(ITEM_TYPE, itemType);
        params.put(PURCHASE_TOKEN, purchaseToken);
        // The boolean is sent as the capitalised strings "True" or "False", not Java's "true" or
        // "false".
        params.put(RVS_PRODUCTION_MODE, rvsProductionMode ? "True" : "False");
        // The server checks the receipt; on success it answers with the user's updated state under
        // "user".
        client.post(getAbsoluteUrl("users/verify_receipt_amazon"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only the nested "user" object is passed on; the rest of the verification
                    // reply is not exposed.
                    jp.valrevio.api.model.User user = UserGen.get((response.get("user").toString()));
                    listener.onSuccess(user);
                } catch (JSONException e) {
                } catch (IOException e) {
                } catch (JsonFormatException e) {
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Eggsアプリ内決済の有効性をチェック
     * @param listener　OnVerifySignatureListener
     * @param userId
     * @param key 購入した製品の key
     * @param signature PurchaseResponse: レシートから取得できる receipt.signature
     * @param data PurchaseResponse: レシートから取得できる receipt.data
     */
    public void verifySignature(final OnVerifySignatureListener listener, String userId, String key, String signature, String data) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        // This check sends the app version, unlike verifyAmazonSignature, plus the product key and
        // the receipt's signature and data as given.
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        params.put(KEY, key);
        params.put(SIGNATURE, signature);
        params.put(DATA, data);
        // POST to verify_signature; a successful reply is expected to contain the updated "user"
        // object.
        client.post(getAbsoluteUrl("users/verify_signature"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Parsed the same way as in the Amazon variant, so both verification paths
                    // give the listener a User.
                    jp.valrevio.api.model.User user = UserGen.get((response.get("user").toString()));
                    listener.onSuccess(user);
                } catch (JSONException e) {
                } catch (IOException e) {
                } catch (JsonFormatException e) {
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * ヘルプページの内容を取得する
     * @param listener
     */
    public void getHelp(final OnGetHelpListener listener) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        // The plain handler is used because the help body is passed on as raw text, not JSON.
        client.get(getAbsoluteUrl("apps/help"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(String content) {
                // The content string reaches the listener unparsed and unchanged.
                listener.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                // Same status rule as elsewhere: the HTTP code when available, otherwise 0.
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, content);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * GCMのregistrationIdを登録する
     * @param listener
     * @param userId
     * @param registrationId
     */
    public void registerGcm(final OnRegisterGcmListener listener, String userId, String registrationId) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        params.put(REGISTRATION_ID, registrationId);
        // Registers the push registration id for the user; the server's reply body carries nothing
        // that is used.
        client.post(getAbsoluteUrl("users/register_gcm"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The JSON body is ignored; any successful JSON response counts as registered.
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * GCMのregistrationIdを削除する
     * @param listener
     * @param userId
     */
    public void unregisterGcm(final OnUnregisterGcmListener listener, String userId) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        // Removes the user's registration; no registration id is sent, only user and version.
        client.post(getAbsoluteUrl("users/unregister_gcm"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                // As with registerGcm, the body is ignored and success carries no data.
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * 初期化データを取得する
     * @param listener
     * @param userId
     */
    public void getInitData(final OnGetInitDataListener listener, String userId) {
        ZeroAPIRequestParams params = new ZeroAPIRequestParams();
        params.put(VERSION, String.valueOf(mAppVersion));
        params.put(USER_ID, userId);
        // Fetches startup data for the user; the whole JSON object becomes one InitData.
        client.get(getAbsoluteUrl("apps/init"), params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The full response text is parsed, not a nested field, so InitData must map
                    // the top-level keys.
                    jp.valrevio.api.model.InitData data = InitDataGen.get(response.toString());
                    listener.onSuccess(data);
                } catch (IOException e) {
                } catch (JsonFormatException e) {
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                onFailure(e, errorResponse.toString());
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                int statusCode = 0;
                if (e instanceof HttpResponseException) {
                    HttpResponseException hre = (HttpResponseException) e;
                    statusCode = hre.getStatusCode();
                }

                listener.onFailure(statusCode, errorResponse);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        });
    }

    /**
     * Stores the version that later requests send. Because each request reads the field when it is
     * built, changing it affects only requests started after the call.
     */
    public void setAppVersion(int version) {
        mAppVersion = version;
    }

    /**
     * URL文字列にベースURLを付加する
     * @param relativeUrl
     * @return URL文字列にベースURLを付加したもの
     */
    protected String getAbsoluteUrl(String relativeUrl) {
        // Plain string concatenation. With the default base ending in a slash, "users" becomes
        // base + "users", so relative paths are written without a leading slash.
        return RELEASE_BASE_URL + relativeUrl;
    }

    /**
     * リソース用のURL文字列にベースURLを付加する
     * @param relativeUrl
     * @return リソース用URL文字列にベースURLを付加したもの
     */
    private String getResAbsoluteUrl(String relativeUrl) {
        // Same concatenation against the resource base. Only downloadProduct uses it, so a
        // different system property value moves downloads alone.
        return RELEASE_RES_BASE_URL + relativeUrl;
    }
}
