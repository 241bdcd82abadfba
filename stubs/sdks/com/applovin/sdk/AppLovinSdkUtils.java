package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the AppLovin SDK, an ad service. */
public class AppLovinSdkUtils
{
    public static void runOnUiThread(final Runnable runnable)
    {
        new Handler( Looper.getMainLooper() ).post( runnable );
    }
}
