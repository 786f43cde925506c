package jp.valrevio.api.listener;

import jp.valrevio.api.model.User;

/**
 * showUser のリスナー
 */
public class OnShowUserListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param user {@link User}
     */
    public void onSuccess(User user) {
    }
}
