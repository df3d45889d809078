/*
 * Single callback signalled when an ad has been closed.
 */
package com.mivorio.dev540689.app524253.AdManager.InterfaceAd;

public interface OnAdClosed {
    void onAdClosed();
}
