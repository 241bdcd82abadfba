package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinErrorCodes
{
    public static final int NO_FILL           = 204;
    public static final int FETCH_AD_TIMEOUT  = -102;
    public static final int NO_NETWORK        = -103;
}
