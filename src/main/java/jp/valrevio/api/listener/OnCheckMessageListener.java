package jp.valrevio.api.listener;

/**
 * checkMessage のリスナー
 */
public class OnCheckMessageListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param messageUrl メッセージ表示用のURL
     */
    public void onSuccess(String messageUrl) {
    }

}
