// Stand-in for Facebook Audience Network (not served here): SDK initialization and the test switch.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;
    private static boolean testFill;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // Set at once here; Audience Network initializes asynchronously.
        initialized = true;
    }

    // Only tests call this: true makes later loads succeed; the default false answers "no fill".
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    static boolean isTestFill() {
        return testFill;
    }
}
