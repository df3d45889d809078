// Stand-in for Google UMP (not served here): a consent error with a message (the stand-in never reports one).
package com.google.android.ump;

public class FormError {
    private final String message;

    /**
     * Carries no error code, unlike UMP's getErrorCode().
     */
    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
