/*
 * Turns an overflow into an error object by describing its bounds enforcer; toString gives the
 * same text as getErrorMessage.
 */
package com.fenvetra.ee.agent.util.bounded.collections;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spi.IErrorObject;

/**
 * The error of a bounded collection that overflowed.
 */
public class BoundedCollectionOverflowError implements IErrorObject {

    private final BoundsEnforcer boundsEnforcer;

    public BoundedCollectionOverflowError(BoundsEnforcer boundsEnforcer) {
        this.boundsEnforcer = boundsEnforcer;
    }

    public String getErrorMessage() {
        // Built on each call, so it shows the enforcer's limit and policy at that moment.
        return "Bounded collection overflow: " + boundsEnforcer;
    }

    @Override
    public String toString() {
        return getErrorMessage();
    }
}
