package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public interface AppLovinAdLoadListener
{
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
