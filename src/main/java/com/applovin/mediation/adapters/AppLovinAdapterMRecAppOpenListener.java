/*
 * Passes an MREC ad view's load, click and hide events on to a MAX app-open adapter listener. One
 * object serves as the load listener and, once an ad arrives, as the display, view-event and click
 * listener of the view it builds, so every later event from that view comes back here. A received
 * ad becomes a new AppLovinAdView stored in the parent adapter's loadedAdView, the state shared
 * with the adapter. Only load, load failure, click and hide reach the MAX listener; the other
 * callbacks only log.
 */
package com.applovin.mediation.adapters;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.internal.special.SpecialsBridge;

public class AppLovinAdapterMRecAppOpenListener
        implements AppLovinAdViewEventListener, AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener
{
    private final AppLovinMediationAdapter   parentAdapter;
    /**
     * Receives the MAX-side events; set once in the constructor and kept for the object's life.
     */
    private final MaxAppOpenAdapterListener listener;

    public AppLovinAdapterMRecAppOpenListener(final AppLovinMediationAdapter parentAdapter, final MaxAppOpenAdapterListener listener)
    {
        this.parentAdapter = parentAdapter;
        this.listener = listener;
    }

    @Override
    public void adClicked(final AppLovinAd ad)
    {
        parentAdapter.log( "MREC app open ad clicked" );
        // The click is reported with the extra info the adapter derives from this ad.
        listener.onAppOpenAdClicked(AppLovinMediationAdapter.getExtraInfo(ad));

    }

    @Override
    public void adClosedFullscreen(final AppLovinAd ad, final AppLovinAdView appLovinAdView)
    {
        parentAdapter.log( "MREC app open ad collapsed" );
    }

    @Override
    public void adDisplayed(AppLovinAd ad)
    {
        parentAdapter.log( "MREC app open ad shown" );
    }

    @Override
    public void adFailedToDisplay(final AppLovinAd ad, final AppLovinAdView appLovinAdView, final AppLovinAdViewDisplayErrorCode code)
    {
        parentAdapter.log( "MREC app open ad failed to display with error code: " + code );
    }

    @Override
    public void adHidden(final AppLovinAd ad)
    {
        parentAdapter.log( "MREC app open ad hidden" );
        // Hiding is the one dismissal event forwarded, carrying the same per-ad extra info as
        // clicks.
        listener.onAppOpenAdHidden(AppLovinMediationAdapter.getExtraInfo(ad));
    }

    @Override
    public void adLeftApplication(AppLovinAd ad, AppLovinAdView appLovinAdView)
    {
        parentAdapter.log( "MREC app open ad left application" );
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd ad, AppLovinAdView appLovinAdView)
    {
        parentAdapter.log( "MREC app open ad expanded" );
    }

    @Override
    public void adReceived(final AppLovinAd ad)
    {

        parentAdapter.log( "MREC app open ad loaded" );
        // The view is built inside a posted Runnable, so loadedAdView may still hold its previous
        // value when adReceived returns.
        AppLovinSdkUtils.runOnUiThread( new Runnable()
        {
            @Override
            public void run()
            {
                parentAdapter.loadedAdView = new AppLovinAdView( parentAdapter.getWrappingSdk(), ad.getSize(),
                        parentAdapter.getApplicationContext() );
                // Listeners are attached before the ad is passed to the view, so events raised
                // from that point on already reach this object.
                parentAdapter.loadedAdView.setAdDisplayListener( AppLovinAdapterMRecAppOpenListener.this );
                parentAdapter.loadedAdView.setAdViewEventListener( AppLovinAdapterMRecAppOpenListener.this );
                parentAdapter.loadedAdView.setAdClickListener( AppLovinAdapterMRecAppOpenListener.this );

                SpecialsBridge.appLovinAdViewRenderAd(parentAdapter.loadedAdView, ad );

                // Success is reported only after the view exists and has been given the ad, so a
                // caller reacting to it finds loadedAdView already set.
                listener.onAppOpenAdLoaded();
            }
        } );
    }

    @Override
    public void failedToReceiveAd(final int errorCode)
    {
        // The integer SDK code is mapped to a MaxAdapterError once, and that same object is both
        // logged and passed on; no view is created on this path.
        MaxAdapterError error = AppLovinMediationAdapter.toMaxError( errorCode );
        parentAdapter.log( "MREC app open ad failed to load with error: " + error );
        listener.onAppOpenAdLoadFailed( error );
    }
}
