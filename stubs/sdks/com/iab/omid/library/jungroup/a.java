package com.iab.omid.library.jungroup;

import android.content.Context;

/** Stand-in for the Open Measurement SDK build, under the names the SDK calls. */
public class a
{
    /** Activates Open Measurement for the application. */
    public static void a(final Context context)
    {
        if ( context == null ) throw new IllegalArgumentException( "Application Context cannot be null" );
    }
}
