package jp.valrevio.mirror.utils;

import jp.co.tordalix.a.suiro.ASuiroClient;

/**
 * The app's A-SUIRO client: one instance in the normal API mode. MainActivity calls setup.
 */
public class ZmASuiroClient extends ASuiroClient {

	private static ZmASuiroClient sharedClient;

	private ZmASuiroClient() {
	}

	/**
	 * Created on the first call; every later call returns the same client.
	 */
	public static ZmASuiroClient sharedClient() {
		if (sharedClient == null) {
			sharedClient = new ZmASuiroClient();
		}
		return sharedClient;
	}
}
