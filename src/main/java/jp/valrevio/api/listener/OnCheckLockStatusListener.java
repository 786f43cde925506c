package jp.valrevio.api.listener;

import jp.valrevio.api.model.LockStatus;

/**
 * checkLockStatus のリスナー
 */
public class OnCheckLockStatusListener extends ZeroAPIListener {

    /**
     * 成功時の Callback.<br/>
     * 
     * @param lockStatus {@link LockStatus}
     */
    public void onSuccess(LockStatus lockStatus) {
    }
}
