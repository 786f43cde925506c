// Stand-in for the metaps offer-wall SDK's Factory: logs what it is asked; there is no offer wall here.
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {

    private static final String TAG = "metaps";

    /**
     * receiver is the SDK's callback, which callers leave null.
     */
    public static void initialize(Activity activity, Object receiver, String appId, int mode) {
        Log.i(TAG, "initialize appId=" + appId + " mode=" + mode);
    }

    public static void launchOfferWall(Activity activity, String userId, String scenario) {
        Log.i(TAG, "launchOfferWall userId=" + userId + " scenario=" + scenario
                + " (no offer wall in this build)");
    }
}
