package jp.co.tordalix.a.suiro.listener;

/**
 * ユーザー情報ログ記録APIの結果を受け取るリスナー.
 */
public class OnPostUserInfoLogListener extends ASuiroAPIListener {

	/**
	 * ユーザー情報ログ記録の成功時に呼び出される.
	 */
	public void onSuccess() {

	}

}
