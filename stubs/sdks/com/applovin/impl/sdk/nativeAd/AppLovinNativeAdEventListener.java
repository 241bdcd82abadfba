package com.applovin.impl.sdk.nativeAd;

/** Stand-in for the AppLovin SDK, an ad service. */
public interface AppLovinNativeAdEventListener
{
    void onNativeAdClicked(AppLovinNativeAd ad);
}
