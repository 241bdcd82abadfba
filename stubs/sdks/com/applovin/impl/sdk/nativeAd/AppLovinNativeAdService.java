package com.applovin.impl.sdk.nativeAd;

import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdkUtils;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinNativeAdService
{
    /** Answers on the main looper: a native ad for a zone id, no fill for an empty one. */
    public void loadNextAdForZoneId(final String zoneId, final AppLovinNativeAdLoadListener listener)
    {
        AppLovinSdkUtils.runOnUiThread( () -> {
            if ( zoneId.isEmpty() ) listener.onNativeAdLoadFailed( AppLovinErrorCodes.NO_FILL );
            else listener.onNativeAdLoaded( new AppLovinNativeAdImpl() );
        } );
    }
}
