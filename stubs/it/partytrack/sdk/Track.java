// Stand-in for the PartyTrack SDK's Track: logs the start it is asked for.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {

    private static final String TAG = "PartyTrack";

    public static void start(Context context, int appId, String appKey) {
        Log.i(TAG, "start appId=" + appId + " appKey=" + appKey);
    }
}
