package jp.valrevio.api.listener;

import jp.valrevio.api.model.User;

/**
 * verifySignature のリスナー
 */
public class OnVerifySignatureListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param user {@link User}
     */
    public void onSuccess(User user) {
    }

}
