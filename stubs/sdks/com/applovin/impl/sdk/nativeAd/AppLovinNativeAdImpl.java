package com.applovin.impl.sdk.nativeAd;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinNativeAdImpl implements AppLovinNativeAd
{
    private AppLovinNativeAdEventListener eventListener;

    public void setEventListener(final AppLovinNativeAdEventListener listener) { eventListener = listener; }

    public void performClick()
    {
        eventListener.onNativeAdClicked( this );
    }
}
