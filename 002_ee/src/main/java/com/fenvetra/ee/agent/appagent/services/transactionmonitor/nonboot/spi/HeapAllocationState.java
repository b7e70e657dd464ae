/*
 * Maps a configuration text onto one of three heap allocation states, each of which keeps its own
 * lowercase text.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.util.string.StringOperations;

public enum HeapAllocationState {
    NONE("none"),
    ON("on"),
    TRACE("trace");

    public static final String STATE_PROP_TRUE = "true";
    public static final String STATE_PROP_ON = "on";
    public static final String STATE_PROP_NONE = "none";
    public static final String STATE_PROP_TRACE = "trace";

    private String stringRepresentation;

    HeapAllocationState(String stringRepresentation) {
        this.stringRepresentation = stringRepresentation;
    }

    public String getStringRepresentation() {
        return stringRepresentation;
    }

    /**
     * Values that match "true" or "on" through eqIgnoresCase give ON, "trace" gives TRACE, and
     * anything else falls back to NONE. For example, "off" becomes NONE, and "true" becomes ON,
     * whose getStringRepresentation is "on", so that input text does not round-trip.
     */
    public static HeapAllocationState getHeapAllocationStateFor(String stringRepresentationOfState) {
        HeapAllocationState returnState;
        if (StringOperations.eqIgnoresCase(stringRepresentationOfState, STATE_PROP_TRUE) || StringOperations.eqIgnoresCase(stringRepresentationOfState, STATE_PROP_ON)) {
            returnState = ON;
        } else if (StringOperations.eqIgnoresCase(stringRepresentationOfState, STATE_PROP_TRACE)) {
            returnState = TRACE;
        } else {
            returnState = NONE;
        }
        return returnState;
    }
}
