// Stand-in for Facebook Audience Network (not served here): base of native ads.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    NativeAdBase() {
    }

    public enum MediaCacheFlag {
        ALL
    }
}
