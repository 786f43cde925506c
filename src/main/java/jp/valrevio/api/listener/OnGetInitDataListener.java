package jp.valrevio.api.listener;

import jp.valrevio.api.model.InitData;

/**
 * getInitData のリスナー
 */
public class OnGetInitDataListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param initData {@link InitData}
     */
    public void onSuccess(InitData initData) {
    }

}
