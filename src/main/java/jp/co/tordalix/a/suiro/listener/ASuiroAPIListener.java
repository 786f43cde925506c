package jp.co.tordalix.a.suiro.listener;

/**
 * Suiro APIから呼び出されるリスナーの基本クラス.
 */
public class ASuiroAPIListener {

	/**
	 * API呼び出しを実行する直前に呼び出される.
	 */
	public void onStart() {
		
	}

	/**
	 * API呼び出しが終了すると呼び出される.
	 */
	public void onFinish() {
		
	}

	/**
	 * APIの呼び出しに失敗したときに呼び出される
	 * 
	 * @param statusCode
	 *            レスポンスコード.
	 * @param body
	 *            レスポンス内容.
	 */
	public void onFailure(final int statusCode, final String body) {
	}
}
