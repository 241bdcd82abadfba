package com.applovin.sdk;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinAdService
{
    private long nextAdId = 1;

    /** Answers on the main looper: an MREC ad for a zone id, no fill for an empty one. */
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener)
    {
        AppLovinSdkUtils.runOnUiThread( () -> {
            if ( zoneId.isEmpty() ) listener.failedToReceiveAd( AppLovinErrorCodes.NO_FILL );
            else listener.adReceived( new AppLovinAd( nextAdId++, AppLovinAdSize.MREC ) );
        } );
    }
}
