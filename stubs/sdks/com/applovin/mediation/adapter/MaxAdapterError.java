package com.applovin.mediation.adapter;

/** Stand-in for the AppLovin MAX adapter API, an ad service. */
public class MaxAdapterError
{
    public static final MaxAdapterError NO_FILL       = new MaxAdapterError( 204, 0 );
    public static final MaxAdapterError TIMEOUT       = new MaxAdapterError( -5206, 0 );
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError( -5207, 0 );
    public static final MaxAdapterError UNSPECIFIED   = new MaxAdapterError( -5200, 0 );

    private final int code;
    private final int thirdPartyErrorCode;

    public MaxAdapterError(final int code, final int thirdPartyErrorCode)
    {
        this.code = code;
        this.thirdPartyErrorCode = thirdPartyErrorCode;
    }

    public int getCode() { return code; }

    @Override
    public String toString() { return "MaxAdapterError(" + code + ", " + thirdPartyErrorCode + ")"; }
}
