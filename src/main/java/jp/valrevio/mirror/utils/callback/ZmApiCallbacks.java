/*
 * Groups two callback interfaces for API calls: one delivers a friend's user data as a map or an
 * error code with a message, the other a response JSON string or a bare failure.
 */
package jp.valrevio.mirror.utils.callback;

import java.util.Map;

public interface ZmApiCallbacks {
    public interface GetFriendInfoCallback {
        public void onSuccess(Map<String, Object> fbUser);
        public void onFailure(int errorCode, String errorMessage);
    }

    public interface SendFailureConnectionCallback {
        public void onSuccess(String responseJson);
        public void onFailure();
    }
}
