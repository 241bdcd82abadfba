package com.applovin.adview;

import android.content.Context;
import android.view.View;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinAdView extends View
{
    private AppLovinAdDisplayListener   displayListener;
    /**
     * This stub only stores this listener and never calls it, while the AppLovin SDK reports
     * full-screen opens, closes and app exits to it.
     */
    private AppLovinAdViewEventListener eventListener;
    private AppLovinAdClickListener     clickListener;
    private AppLovinAd                  ad;

    public AppLovinAdView(final AppLovinSdk sdk, final AppLovinAdSize size, final Context context)
    {
        super( context );
        setOnClickListener( view -> clickListener.adClicked( ad ) );
    }

    public void setAdDisplayListener(final AppLovinAdDisplayListener listener) { displayListener = listener; }

    public void setAdViewEventListener(final AppLovinAdViewEventListener listener) { eventListener = listener; }

    public void setAdClickListener(final AppLovinAdClickListener listener) { clickListener = listener; }

    public AppLovinAd getAd() { return ad; }

    public void renderAd(final AppLovinAd ad)
    {
        this.ad = ad;
        displayListener.adDisplayed( ad );
    }

    /** The ad is hidden when its view leaves the window. */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        displayListener.adHidden( ad );
    }
}
