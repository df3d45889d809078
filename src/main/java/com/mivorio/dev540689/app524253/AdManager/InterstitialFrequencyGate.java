/*
 * Decides whether an interstitial attempt may go ahead: it needs a run of at least three clicks
 * and a minimum time since the last allowed attempt, or since the seed time passed to the
 * constructor.
 */
package com.mivorio.dev540689.app524253.AdManager;

/** Thread-safe cadence guard with a time component. */
final class InterstitialFrequencyGate {
    private int clickCount;
    private long lastAttemptElapsedMillis;

    InterstitialFrequencyGate(long lastAttemptElapsedMillis) {
        this.lastAttemptElapsedMillis = lastAttemptElapsedMillis;
    }

    /**
     * Example with everyClicks 2 and minIntervalSeconds 30: clicks one and two return false. A
     * third click 10 s after the last attempt also returns false. A later click at 31 s returns
     * true and resets the count.
     */
    synchronized boolean recordClick(int everyClicks, int minIntervalSeconds, long elapsedRealtimeMillis) {
        int cadence = Math.max(3, everyClicks);
        // The count is capped at cadence, so once reached, each later click only retries the time
        // check; negative intervals count as zero.
        if (clickCount < cadence) {
            clickCount++;
        }
        if (clickCount < cadence) {
            return false;
        }
        long requiredIntervalMillis = Math.max(0, minIntervalSeconds) * 1000L;
        if (elapsedRealtimeMillis - lastAttemptElapsedMillis < requiredIntervalMillis) {
            return false;
        }
        clickCount = 0;
        lastAttemptElapsedMillis = elapsedRealtimeMillis;
        return true;
    }
}
