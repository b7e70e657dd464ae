package com.fenvetra.ee.util.httpclient;

/**
 * Whether the agent's trust manager also runs the JDK's default certificate validation; UNSPECIFIED
 * leaves it to the agent's default.
 */
public enum TrustManagerShouldDoDefaultValidation {
    UNSPECIFIED,
    TRUE,
    FALSE
}
