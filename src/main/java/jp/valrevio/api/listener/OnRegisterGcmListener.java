/*
 * Adds a no-argument success callback that does nothing unless overridden.
 */
package jp.valrevio.api.listener;

/**
 * registerGcm のリスナー
 */
public class OnRegisterGcmListener extends ZeroAPIListener {

    public void onSuccess() {
    }

}
