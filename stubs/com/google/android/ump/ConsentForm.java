// Stand-in for Google UMP (not served here): holds the form dismissal listener type.
package com.google.android.ump;

/**
 * Lacks the show method that UMP's ConsentForm has.
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
