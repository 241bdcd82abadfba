package com.applovin.mediation.adapter.listeners;

import android.os.Bundle;
import com.applovin.mediation.adapter.MaxAdapterError;

/** Stand-in for the AppLovin MAX adapter API, an ad service. */
public interface MaxAppOpenAdapterListener
{
    void onAppOpenAdLoaded();

    void onAppOpenAdLoadFailed(MaxAdapterError error);

    void onAppOpenAdClicked();

    void onAppOpenAdClicked(Bundle extraInfo);

    void onAppOpenAdHidden(Bundle extraInfo);
}
