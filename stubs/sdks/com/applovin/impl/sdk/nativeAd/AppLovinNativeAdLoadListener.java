package com.applovin.impl.sdk.nativeAd;

/** Stand-in for the AppLovin SDK, an ad service. */
public interface AppLovinNativeAdLoadListener
{
    void onNativeAdLoaded(AppLovinNativeAd ad);

    void onNativeAdLoadFailed(int errorCode);
}
