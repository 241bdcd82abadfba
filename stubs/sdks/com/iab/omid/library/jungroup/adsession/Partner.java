package com.iab.omid.library.jungroup.adsession;

/** Stand-in for the Open Measurement SDK build, under the names the SDK calls. */
public class Partner
{
    private final String name;
    private final String version;

    public Partner(final String name, final String version)
    {
        this.name = name;
        this.version = version;
    }
}
