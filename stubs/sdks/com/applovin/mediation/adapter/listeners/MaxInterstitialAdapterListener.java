package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapterError;

/** Stand-in for the AppLovin MAX adapter API, an ad service. */
public interface MaxInterstitialAdapterListener
{
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFailed(MaxAdapterError error);

    void onInterstitialAdClicked();

    void onInterstitialAdClicked(Bundle extraInfo);

    void onInterstitialAdHidden(Bundle extraInfo);
}
