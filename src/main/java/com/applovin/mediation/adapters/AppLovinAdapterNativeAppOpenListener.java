/*
 * Passes a native ad's load result and clicks on to a MAX app-open adapter listener. On success it
 * subscribes itself to the ad's events, stores the ad in the parent adapter's loadedNativeAd and
 * only then reports the load.
 */
package com.applovin.mediation.adapters;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAd;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdEventListener;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdLoadListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;

public class AppLovinAdapterNativeAppOpenListener
        implements AppLovinNativeAdEventListener, AppLovinNativeAdLoadListener
{
    private final AppLovinMediationAdapter   parentAdapter;
    private final MaxAppOpenAdapterListener listener;

    public AppLovinAdapterNativeAppOpenListener(final AppLovinMediationAdapter parentAdapter, final MaxAppOpenAdapterListener listener)
    {
        this.parentAdapter = parentAdapter;
        this.listener = listener;
    }

    @Override
    public void onNativeAdClicked(final AppLovinNativeAd ad)
    {
        parentAdapter.d( "Native ad app open ad clicked" );
        // Unlike the MREC path, the click is reported without any extra info from the ad.
        listener.onAppOpenAdClicked();
    }

    @Override
    public void onNativeAdLoadFailed(final int errorCode)
    {
        MaxAdapterError error = AppLovinMediationAdapter.toMaxError( errorCode );
        parentAdapter.log( "Native ad app open ad failed to load with error: " + error );
        listener.onAppOpenAdLoadFailed( error );
    }

    @Override
    public void onNativeAdLoaded(final AppLovinNativeAd loadedNativeAd)
    {
        parentAdapter.d( "Native ad app open ad loaded: " + loadedNativeAd );
        ((AppLovinNativeAdImpl) loadedNativeAd).setEventListener( this );
        // The cast assumes an AppLovinNativeAdImpl, so any other implementation throws
        // ClassCastException before the ad is stored or reported; registering this object is what
        // sends later clicks to onNativeAdClicked.
        parentAdapter.loadedNativeAd = loadedNativeAd;
        listener.onAppOpenAdLoaded();
    }
}
