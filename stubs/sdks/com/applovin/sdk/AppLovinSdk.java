package com.applovin.sdk;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdService;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinSdk
{
    private final AppLovinAdService       adService       = new AppLovinAdService();
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService();

    public AppLovinAdService getAdService() { return adService; }

    public AppLovinNativeAdService getNativeAdService() { return nativeAdService; }
}
