/*
 * Fixed at 50 dp, unlike the SDK's screen-dependent smart banner.
 */
package com.google.android.gms.ads;

/**Stand-in for the ad sizes: the smart banner is the full width and 50 dp high.*/
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
