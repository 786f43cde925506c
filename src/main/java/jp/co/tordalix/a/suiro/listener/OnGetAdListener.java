package jp.co.tordalix.a.suiro.listener;

import jp.co.tordalix.a.suiro.model.ASuiroAd;

/**
 * 広告情報取得APIの結果を受け取るリスナー.
 */
public class OnGetAdListener extends ASuiroAPIListener {

	/**
	 * 広告情報取得の成功時に呼び出される.
	 * 
	 * @param ad
	 *            広告情報.
	 */
	public void onSuccess(final ASuiroAd ad) {
	}

}
