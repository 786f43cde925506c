package jp.valrevio.api.listener;

import java.util.List;

import jp.valrevio.api.model.Product;

/**
 * getInAppProducts のリスナー
 */
public class OnGetInAppProductsListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param products InApp 商品一覧。 {@link Product}
     */
    public void onSuccess(List<Product> products) {
    }

}
