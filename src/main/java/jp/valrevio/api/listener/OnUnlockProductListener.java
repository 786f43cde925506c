package jp.valrevio.api.listener;

import jp.valrevio.api.model.Product;
import jp.valrevio.api.model.User;

/**
 * unlockProduct のリスナー
 */
public class OnUnlockProductListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param user {@link User}
     * @param product {@link Product}
     */
    public void onSuccess(User user, Product product) {
    }

    /**
     * ポイント不足時の Callback.<br/>
     * 
     * @param user {@link User}
     * @param product {@link Product}
     */
    public void onEnoughPoint(User user, Product product) {
    }

}
