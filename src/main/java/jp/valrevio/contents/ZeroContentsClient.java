/*
 * Acts as a single shared gateway to the fortune contents API. setupZeroContentsClient has to be
 * called first: it installs the OAuth consumer key and secret, stores the app key and prepares the
 * shared ZeroContentsUser. The create, show and update calls send signed requests and relay the
 * callbacks to the caller's listener. Show and update also copy the returned profile into the
 * shared user. The URL builders combine the app key, design type and user data into page paths
 * under one base URL, and ZACWebViewClient loads those pages.
 */
package jp.valrevio.contents;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import jp.valrevio.contents.internal.OAuthAsyncHttpClient;
import jp.valrevio.contents.listener.OnCreateUserListener;
import jp.valrevio.contents.listener.OnShowUserListener;
import jp.valrevio.contents.listener.OnUpdateUserListener;
import jp.valrevio.contents.model.ZeroContentsUser;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZeroContentsClient  {
	/**
	 * The JVM system property "mirror.contents.url" can replace this default base URL.
	 */
	private static final String RELEASE_BASE_URL = System.getProperty("mirror.contents.url", "http://contents.fortune-service.example/");
     private static final String DEBUG_BASE_URL = "http://staging.contents.fortune-service.example/";

	/**
	 * Created eagerly. The private constructor makes this the only instance, so the app key,
	 * design type and HTTP client are shared process-wide.
	 */
	private static final ZeroContentsClient sharedClient = new ZeroContentsClient();
	private OAuthAsyncHttpClient client;

	/**
	 * Both start empty, so a URL built before setup contains an empty segment, as in
	 * "fortunetelling//rich/".
	 */
	private String appKey = "";
	private String designType = "";

	// parameters
	private static final String APP_KEY = "app_key";
	/**
	 * Form field names used by the user endpoints.
	 */
	private static final String USER_KEY = "user_key";

	private static final String BIRTHDAY = "birthday";
	private static final String BLOOD_GROUP = "blood_group";
	private static final String SEX = "sex";

	private ZeroContentsClient() {
		this.client = new OAuthAsyncHttpClient();
	}

	public static ZeroContentsClient getSharedClient() {
		return sharedClient;
	}

	/**
	 * ZeroContentsClientにauth情報を渡します。
	 *
	 * @param consumerKey
	 * @param consumerSecret
	 * @param userKey
	 * @param appKey
	 */
	public void setupZeroContentsClient(String consumerKey, String consumerSecret, String userKey,
			String appKey, Context context) {

		// Until this runs, the HTTP client has no consumer and sends requests unsigned.
		client.setOAuthConsumer(consumerKey, consumerSecret);

		this.appKey = appKey;

		// The shared user has to be set up with the context before its key is set.
		ZeroContentsUser.setupZeroContentsUser(context);
		ZeroContentsUser.getSharedUser().setUserKey(userKey);
	}

	public void setCurrentDesignType(String designType) {
		this.designType = designType;
	}

	public String getCurrentDesignType() {
		return designType;
	}

	/**
	 * Sends a POST to api/user with these fields plus the client and locale fields. The response
	 * body is ignored on success.
	 */
	public void createUser(final OnCreateUserListener listener, String userKey,
			String appKey, String birthdate, String bloodgroup, String sex) {
		ZeroContentsRequestParams params = new ZeroContentsRequestParams();
		params.put(USER_KEY, userKey);
		params.put(APP_KEY, appKey);
		params.put(BIRTHDAY, birthdate);
		params.put(BLOOD_GROUP, bloodgroup);
		params.put(SEX, sex);
		String url = getAbsoluteUrl("api/user");
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				listener.onSuccess();
			}

			// The JSON error body is turned into a string, so both failure paths share the
			// status-code extraction below.
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				onFailure(error, errorResponse.toString());
			}

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				// Stays 0 when the error carries no HTTP status, for example a JSON parse failure
				// passed in from onSuccess.
				int statusCode = 0;
				if (error instanceof HttpResponseException) {
					HttpResponseException e = (HttpResponseException) error;
					statusCode = e.getStatusCode();
				}
				listener.onFailure(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Sends a GET to api/user/{userKey}. Only the client and locale fields go in the query string.
	 */
	public void showUser(final OnShowUserListener listener, String userKey) {
		ZeroContentsRequestParams params = new ZeroContentsRequestParams();
		String url = getAbsoluteUrl("api/user/" + userKey);
		client.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					// The shared user is updated only when the message is "ok", but onSuccess is
					// still called for any other message. A missing "message" key throws
					// JSONException and goes to the failure path.
					if (response.getString("message").equals("ok")) {
						ZeroContentsUser user = ZeroContentsUser.getSharedUser();
						JSONObject userInfo = response.getJSONObject("user");
						user.setBirthday(userInfo.getString("birthday"));
						user.setBloodgroup(ZeroContentsUser.convertToBloodgroup(userInfo
								.getInt("blood_group")));
						user.setSex(ZeroContentsUser.convertToSex(userInfo.getInt("sex")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reports the failure with status 0, and the return skips onSuccess.
					onFailure(e, response.toString());
					return;
				}
				listener.onSuccess(null);
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				onFailure(error, errorResponse.toString());
			}

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				int statusCode = 0;
				if (error instanceof HttpResponseException) {
					HttpResponseException e = (HttpResponseException) error;
					statusCode = e.getStatusCode();
				}
				listener.onFailure(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Sends a PUT that carries the user key in the path rather than the body. Unlike showUser, a
	 * success response is parsed without checking "message".
	 */
	public void updateUser(final OnUpdateUserListener listener, String userKey,
			String appKey, String birthdate, String bloodgroup, String sex) {
		ZeroContentsRequestParams params = new ZeroContentsRequestParams();
		params.put(APP_KEY, appKey);
		params.put(BIRTHDAY, birthdate);
		params.put(BLOOD_GROUP, bloodgroup);
		params.put(SEX, sex);
		String url = getAbsoluteUrl("api/user/" + userKey);
		client.put(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onFinish() {
				listener.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				try {
					ZeroContentsUser user = ZeroContentsUser.getSharedUser();
					JSONObject userInfo = response.getJSONObject("user");
					user.setBirthday(userInfo.getString("birthday"));
					user.setBloodgroup(ZeroContentsUser.convertToBloodgroup(userInfo
							.getInt("blood_group")));
					user.setSex(ZeroContentsUser.convertToSex(userInfo.getInt("sex")));
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(e, response.toString());
					return;
				}
				listener.onSuccess(null);
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				onFailure(error, errorResponse.toString());
			}

			@Override
			public void onFailure(Throwable error, String errorResponse) {
				int statusCode = 0;
				if (error instanceof HttpResponseException) {
					HttpResponseException e = (HttpResponseException) error;
					statusCode = e.getStatusCode();
				}
				listener.onFailure(statusCode, errorResponse);
			}
		});
	}

	/**
	 * Registered users get the stored birthday and blood group in the URL. Other users get values
	 * generated by the user object.
	 */
	public String getFortunetellingUrl() {
		if (ZeroContentsUser.getSharedUser().isRegisteredUser()) {
			return getFortunetellingRichUrl();
		} else {
			return getFortunetellingDefaultUrl();
		}
	}

	public String getFortunetellingRichUrl() {
		ZeroContentsUser user = ZeroContentsUser.getSharedUser();
		String birthday = user.getBirthday();
		// With appKey "a", designType "d", birthday B and blood group id G, this is the base URL
		// plus "fortunetelling/a/rich/d/B/G".
		String url = "fortunetelling/" + appKey + "/rich/" + designType + "/" + birthday + "/"
				+ user.getBloodgroup().getId();
		return getAbsoluteUrl(url);
	}

	public String getFortunetellingDefaultUrl() {
		ZeroContentsUser user = ZeroContentsUser.getSharedUser();
		String birthday = user.createOneDayUniqueRandomBirthday();
		String url = "fortunetelling/" + appKey + "/default/" + designType + "/" + birthday + "/"
				+ user.createOneDayUniqueRandomBloodgroup().getId();
		return getAbsoluteUrl(url);
	}

	/**
	 * Returns null when the user key is null or empty. ZACWebViewClient passes this result
	 * straight to loadUrl.
	 */
	public String getInputUserInfoUrl() {
		ZeroContentsUser user = ZeroContentsUser.getSharedUser();
		String userKey = user.getUserKey();
		if (userKey != null && !userKey.isEmpty()) {
			String url = "fortunetelling/" + appKey + "/input_user_info/" + designType + "/"
					+ userKey;
			return getAbsoluteUrl(url);
		} else {
			return null;
		}
	}

	/**
	 * Always prefixes the release base URL.
	 */
	protected String getAbsoluteUrl(String relativeUrl) {
		return RELEASE_BASE_URL + relativeUrl;
	}
}
