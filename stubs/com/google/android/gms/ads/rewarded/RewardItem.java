// Stand-in for Google Mobile Ads (not served here): an earned reward, which carries nothing.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType, unlike the SDK.
 */
public interface RewardItem {
}
