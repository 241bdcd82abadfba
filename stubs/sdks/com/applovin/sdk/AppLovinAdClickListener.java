package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public interface AppLovinAdClickListener
{
    void adClicked(AppLovinAd ad);
}
