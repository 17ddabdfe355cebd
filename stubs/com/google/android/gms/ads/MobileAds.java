/*
 * initialize does nothing here, unlike the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**Stand-in for the Mobile Ads SDK's entry point: no ad service is reached here, so there is nothing to set up.*/
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
