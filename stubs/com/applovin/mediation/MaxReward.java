// Stand-in for AppLovin MAX (not served here): an earned reward, which carries nothing.
package com.applovin.mediation;

/**
 * Unlike MAX, no getLabel or getAmount.
 */
public interface MaxReward {
}
