package jp.valrevio.api.listener;

/**
 * getHelp のリスナー
 */
public class OnGetHelpListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param helpUrl HELP画面表示用のURL
     */
    public void onSuccess(String helpUrl) {
    }

}
