package jp.valrevio.api.listener;

import jp.valrevio.api.model.User;

/**
 * createUser のリスナー
 */
public class OnCreateUserListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param user 作成された {@link User}
     */
    public void onSuccess(User user) {
    }
}
