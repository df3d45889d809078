// Stand-in for AppLovin MAX (not served here): SDK singleton and the test switch. initializeSdk posts
// its callback; the SDK reports initialized from that moment on.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private static boolean testFill;

    private boolean initialized;

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            INSTANCE.initialized = true;
            if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The provider is ignored in this stub; the real SDK records it.
     */
    public void setMediationProvider(String mediationProvider) {
    }

    // Only tests call this: true makes later loads succeed; the default false answers "no fill".
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    // Read by this stand-in's ad classes in com.applovin.mediation; not a real SDK member.
    public static boolean isTestFill() {
        return testFill;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
