package com.iab.omid.library.jungroup.d;

/** Stand-in for the Open Measurement SDK build, under the names the SDK calls. */
public class c
{
    /** Checks that a value is given. */
    public static void a(final String value, final String message)
    {
        if ( value == null || value.isEmpty() ) throw new IllegalArgumentException( message );
    }
}
