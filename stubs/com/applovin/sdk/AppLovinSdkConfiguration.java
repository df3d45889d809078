// Stand-in for AppLovin MAX (not served here): the argument of the init callback, which carries nothing.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
