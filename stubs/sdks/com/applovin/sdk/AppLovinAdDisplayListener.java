package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public interface AppLovinAdDisplayListener
{
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
