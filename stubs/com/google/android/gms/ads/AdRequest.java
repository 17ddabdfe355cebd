/*
 * An empty request with no targeting, unlike the SDK's.
 */
package com.google.android.gms.ads;

/**Stand-in for an ad request: it carries nothing, since no ad service is reached here.*/
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
