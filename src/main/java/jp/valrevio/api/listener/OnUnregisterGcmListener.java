/*
 * Adds a no-argument onSuccess callback, empty unless a subclass overrides it.
 */
package jp.valrevio.api.listener;

/**
 * unregisterGcm のリスナー
 */
public class OnUnregisterGcmListener extends ZeroAPIListener {

    public void onSuccess() {
    }

}
