// Stand-in for Facebook Audience Network (not served here): native view colours, which do nothing.
package com.facebook.ads;

import android.content.Context;

public class NativeAdViewAttributes {
    public NativeAdViewAttributes(Context context) {
    }

    public void setButtonColor(int color) {
    }

    public void setButtonTextColor(int color) {
    }
}
