/*
 * Passes MAX interstitial and app open load requests to the AppLovin SDK given in the constructor,
 * using the placement id from the response parameters as the zone id. The server parameter
 * is_native chooses between the SDK's native ad service and its regular ad service. Each load gets
 * a new listener built from this adapter and the host's listener. Package-visible helpers expose
 * the SDK, the application context, info and debug logging under one tag, an extra-info bundle for
 * an ad, and the mapping of AppLovin error codes to MAX errors.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAd;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxAdapterResponseParameters;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;

/**
 * Loads interstitial and app open ads for the MAX host as MREC ads, or native ads where the server
 * parameter is_native is set.
 */
public class AppLovinMediationAdapter
{
    private static final String TAG = "AppLovinMediationAdapter";

    private final AppLovinSdk sdk;
    private final Context     applicationContext;

    AppLovinAdView   loadedAdView;
    AppLovinNativeAd loadedNativeAd;

    public AppLovinMediationAdapter(final AppLovinSdk sdk, final Context context)
    {
        this.sdk = sdk;
        // Keeps the application context rather than the one passed in, so an Activity given here
        // is not held for the adapter's lifetime.
        this.applicationContext = context.getApplicationContext();
    }

    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener)
    {
        String zoneId = parameters.getThirdPartyAdPlacementId();
        if ( isNative( parameters ) ) sdk.getNativeAdService().loadNextAdForZoneId( zoneId, new AppLovinAdapterNativeInterstitialListener( this, listener ) );
        else sdk.getAdService().loadNextAdForZoneId( zoneId, new AppLovinAdapterMRecInterstitialListener( this, listener ) );
    }

    public void loadAppOpenAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxAppOpenAdapterListener listener)
    {
        String zoneId = parameters.getThirdPartyAdPlacementId();
        if ( isNative( parameters ) ) sdk.getNativeAdService().loadNextAdForZoneId( zoneId, new AppLovinAdapterNativeAppOpenListener( this, listener ) );
        else sdk.getAdService().loadNextAdForZoneId( zoneId, new AppLovinAdapterMRecAppOpenListener( this, listener ) );
    }

    private static boolean isNative(final MaxAdapterResponseParameters parameters)
    {
        // Bundle.getBoolean gives false when is_native is absent, so a response without it loads
        // through the regular ad service.
        return parameters.getServerParameters().getBoolean( "is_native" );
    }

    void log(final String message)
    {
        Log.i( TAG, message );
    }

    void d(final String message)
    {
        Log.d( TAG, message );
    }

    AppLovinSdk getWrappingSdk()
    {
        return sdk;
    }

    Context getApplicationContext()
    {
        return applicationContext;
    }

    static Bundle getExtraInfo(final AppLovinAd ad)
    {
        // A null ad gives a null bundle, not an empty one.
        if ( ad == null ) return null;

        Bundle extraInfo = new Bundle( 1 );
        // The numeric ad id is stored as its decimal text under ad_id.
        extraInfo.putString( "ad_id", String.valueOf( ad.getAdIdNumber() ) );
        return extraInfo;
    }

    static MaxAdapterError toMaxError(final int appLovinErrorCode)
    {
        switch ( appLovinErrorCode )
        {
            case AppLovinErrorCodes.NO_FILL:
                return MaxAdapterError.NO_FILL;
            case AppLovinErrorCodes.FETCH_AD_TIMEOUT:
                return MaxAdapterError.TIMEOUT;
            case AppLovinErrorCodes.NO_NETWORK:
                return MaxAdapterError.NO_CONNECTION;
            default:
                // Only NO_FILL, FETCH_AD_TIMEOUT and NO_NETWORK map to named MAX errors; any other
                // code keeps the UNSPECIFIED code and passes the AppLovin code as the second
                // argument, so the original value still reaches the host.
                return new MaxAdapterError( MaxAdapterError.UNSPECIFIED.getCode(), appLovinErrorCode );
        }
    }
}
