// Stand-in for AppLovin MAX (not served here): a loaded ad, which carries nothing.
package com.applovin.mediation;

/**
 * Unlike MAX, no getters such as getAdUnitId.
 */
public interface MaxAd {
}
