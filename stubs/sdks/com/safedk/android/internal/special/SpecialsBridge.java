package com.safedk.android.internal.special;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;

/** Stand-in for SafeDK, part of an ad service: renders the ad into the view. */
public class SpecialsBridge
{
    public static void appLovinAdViewRenderAd(final AppLovinAdView adView, final AppLovinAd ad)
    {
        adView.renderAd( ad );
    }
}
