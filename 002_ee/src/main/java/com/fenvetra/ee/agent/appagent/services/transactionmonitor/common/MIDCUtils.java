package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

/**
 * Makes method invocation data gatherer configurations.
 */
public final class MIDCUtils {

    private MIDCUtils() {
    }

    /** Reads the getter chain from the argument at the position. */
    public static MethodInvocationDataGathererConfig createPositionDataGathererConfig(String[] getterChain, int position) {
        return new MethodInvocationDataGathererConfig(getterChain, position);
    }

    /** Reads the getter chain from the invoked object. */
    public static MethodInvocationDataGathererConfig createInvokedDataGathererConfig(String[] getterChain) {
        return new MethodInvocationDataGathererConfig(getterChain, -1);
    }
}
