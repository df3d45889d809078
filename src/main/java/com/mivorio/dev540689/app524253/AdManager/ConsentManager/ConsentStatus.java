/*
 * Callback receiving the consent outcome: an error message or a completion string.
 */
package com.mivorio.dev540689.app524253.AdManager.ConsentManager;

public interface ConsentStatus {
    void ConsentError(String error);

    void ConsentSuccessfully(String ok);
}
