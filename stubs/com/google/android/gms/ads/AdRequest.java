/* Stand-in for AdMob's AdRequest (see AdView in this folder): nothing to ask for. */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
