package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinAdSize
{
    public static final AppLovinAdSize MREC = new AppLovinAdSize();
}
