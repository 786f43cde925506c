package jp.co.tordalix.a.suiro.listener;

/**
 * 広告ログ記録APIの結果を受け取るリスナー.
 */
public class OnPostAdLogListener extends ASuiroAPIListener {

	/**
	 * 広告ログ記録の成功時に呼び出される.
	 */
	public void onSuccess() {

	}

}
