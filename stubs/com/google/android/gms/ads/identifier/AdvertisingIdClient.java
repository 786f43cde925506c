// Stand-in for Google Play services' AdvertisingIdClient: answers as a device without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    private static final String TAG = "AdvertisingIdClient";

    /**
     * Always throws GooglePlayServicesNotAvailableException: there are no Play services here.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException,
            IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        Log.i(TAG, "getAdvertisingIdInfo: Google Play services not available");
        throw new GooglePlayServicesNotAvailableException(1);
    }

    /**
     * This stub never builds an Info, since getAdvertisingIdInfo always throws. Where Play
     * services answer, the library returns one.
     */
    public static class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
