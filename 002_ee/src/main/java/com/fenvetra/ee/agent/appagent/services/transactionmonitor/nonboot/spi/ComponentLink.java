/*
 * Holds one link between components as four values fixed at construction. Three of them have
 * getters, and all four appear in toString.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

/**
 * A call from one application component to another, by the kind of exit it left through.
 */
public class ComponentLink {

    /**
     * Boxed, so it can be null, which toString prints as "null".
     */
    private final Long fromComponentID;
    private final String toComponentID;
    private final TransactionExitPointType exitPointType;
    private final String exitPointSubType;

    public ComponentLink(Long fromComponentID, String toComponentID, TransactionExitPointType exitPointType,
            String exitPointSubType) {
        this.fromComponentID = fromComponentID;
        this.toComponentID = toComponentID;
        this.exitPointType = exitPointType;
        this.exitPointSubType = exitPointSubType;
    }

    public Long getFromComponentID() {
        return fromComponentID;
    }

    public TransactionExitPointType getExitPointType() {
        return exitPointType;
    }

    public String getExitPointSubType() {
        return exitPointSubType;
    }

    @Override
    public String toString() {
        // Example: 5L, "9", a type printing as T and subtype "rest" give "5 -> 9 over T rest".
        return fromComponentID + " -> " + toComponentID + " over " + exitPointType + " " + exitPointSubType;
    }
}
