/*
 * Reports a purchase outcome: success with the order id and sandbox flag, failure, or
 * cancellation.
 */
package jp.valrevio.mirror.utils.callback;

public interface IABManagerCallback {
    public void onSuccessPurchase(String googleOrderId, boolean isSandboxOrder);
    public void onFailedPurchase();
    public void onCancelledPurchase();
}
