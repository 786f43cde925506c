package jp.valrevio.mirror.utils;

import jp.co.tordalix.app.link.net.AppLinkNetClient;

/**
 * The app's client for the other-apps menu: one instance. There is no consumer key for this
 * service, so its requests go out unsigned.
 */
public class ZmAppLinkNetClient extends AppLinkNetClient {

	private static ZmAppLinkNetClient sharedClient;

	private ZmAppLinkNetClient() {
	}

	/**
	 * Created on the first call with no consumer set; every later call returns the same client.
	 */
	public static ZmAppLinkNetClient sharedClient() {
		if (sharedClient == null) {
			sharedClient = new ZmAppLinkNetClient();
		}
		return sharedClient;
	}
}
