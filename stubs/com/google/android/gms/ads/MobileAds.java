// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it keeps the SDK's
// public names so that the app's calls compile and run, and it loads nothing from any network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Nothing to set up: the stand-in has no ad server.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
