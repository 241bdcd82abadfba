package com.applovin.mediation.adapter;

import android.os.Bundle;

/** Stand-in for the AppLovin MAX adapter API, an ad service. */
public class MaxAdapterResponseParameters
{
    private final String thirdPartyAdPlacementId;
    private final Bundle serverParameters;

    public MaxAdapterResponseParameters(final String thirdPartyAdPlacementId, final Bundle serverParameters)
    {
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.serverParameters = serverParameters;
    }

    public String getThirdPartyAdPlacementId() { return thirdPartyAdPlacementId; }

    public Bundle getServerParameters() { return serverParameters; }
}
