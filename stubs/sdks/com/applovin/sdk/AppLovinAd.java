package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinAd
{
    private final long           adIdNumber;
    private final AppLovinAdSize size;

    public AppLovinAd(final long adIdNumber, final AppLovinAdSize size)
    {
        this.adIdNumber = adIdNumber;
        this.size = size;
    }

    public long getAdIdNumber() { return adIdNumber; }

    public AppLovinAdSize getSize() { return size; }
}
