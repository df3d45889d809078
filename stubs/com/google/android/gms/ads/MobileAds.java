// Stand-in for Google Mobile Ads (not served here): SDK entry point, request configuration and the test switch.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration(null);
    private static boolean testFill;

    private MobileAds() {
    }

    /**
     * Does nothing here; the real call starts the SDK.
     */
    public static void initialize(Context context) {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    // Only tests call this: true makes later loads succeed; the default false answers "no fill".
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    // Read by this stand-in's loaders in the sub-packages; not a real SDK member.
    public static boolean isTestFill() {
        return testFill;
    }
}
