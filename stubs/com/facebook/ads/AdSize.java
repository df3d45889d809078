// Stand-in for Facebook Audience Network (not served here): banner sizes; only the 50-high banner.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
