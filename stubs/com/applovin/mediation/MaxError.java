// Stand-in for AppLovin MAX (not served here): an error with a message.
package com.applovin.mediation;

/**
 * Unlike MAX, no getCode().
 */
public interface MaxError {
    String getMessage();
}
