// Stand-in for Facebook Audience Network (not served here): any ad, as passed to listeners.
package com.facebook.ads;

public interface Ad {
}
