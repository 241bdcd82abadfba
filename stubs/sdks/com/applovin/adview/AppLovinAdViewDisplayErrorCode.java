package com.applovin.adview;

/** Stand-in for the AppLovin SDK, an ad service. */
public enum AppLovinAdViewDisplayErrorCode
{
    UNSPECIFIED
}
