// Stand-in for Google Play services' AdRequest: an empty request made by its Builder.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    @Override
    public String toString() {
        return "AdRequest{}";
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
