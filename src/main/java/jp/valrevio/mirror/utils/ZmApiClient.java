package jp.valrevio.mirror.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.valrevio.api.ZeroAPIClient;
import jp.valrevio.mirror.BuildConfig;
import jp.valrevio.mirror.ZeroMirrorApplication;
import jp.valrevio.mirror.config.Define;

/**
 * The app's ZeroAPI client: one instance, signed with the app's keys (the debug pair in debug
 * builds) and sending the app's version code.
 */
public class ZmApiClient extends ZeroAPIClient {

	private static ZmApiClient sharedClient;

	private ZmApiClient() {
	}

	public static ZmApiClient sharedClient() {
		if (sharedClient == null) {
			sharedClient = new ZmApiClient();
			// Keys and app version are set only once, at creation; later calls reuse the same
			// client as it is.
			if (BuildConfig.DEBUG) {
				sharedClient.setOAuthConsumer(Define.ZERO_API_KEY_DEBUG, Define.ZERO_API_SECRET_DEBUG);
			} else {
				sharedClient.setOAuthConsumer(Define.ZERO_API_KEY, Define.ZERO_API_SECRET);
			}
			sharedClient.setAppVersion(getVersionCode());
		}
		return sharedClient;
	}

	/**
	 * アプリのバージョンコードを取得する
	 * @return the version code, or 0 if the package lookup fails
	 */
	private static int getVersionCode() {
		// Uses the application context, so the application must exist before the first
		// sharedClient call.
		Context context = ZeroMirrorApplication.getContext();
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
