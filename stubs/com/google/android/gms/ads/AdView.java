/*
 * Only a grey slot sized from its ad size. loadAd fetches nothing and the unit id is ignored,
 * unlike the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**Stand-in for the banner ad view: no ad service is reached here, so it shows a plain empty banner slot of
its ad size.*/
public class AdView extends View {

    private AdSize adSize = AdSize.SMART_BANNER;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFFBDBDBD);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
