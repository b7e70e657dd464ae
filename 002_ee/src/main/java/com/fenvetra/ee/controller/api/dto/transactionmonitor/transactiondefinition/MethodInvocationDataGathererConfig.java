package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * What a data gatherer reads at a method call: the getter chain applied to the invoked object
 * (position -1) or to the argument at a position.
 */
public class MethodInvocationDataGathererConfig {

    private final String[] getterChain;
    private final int position;

    public MethodInvocationDataGathererConfig(String[] getterChain, int position) {
        this.getterChain = getterChain;
        this.position = position;
    }

    public String[] getGetterChain() {
        return getterChain;
    }

    public int getPosition() {
        return position;
    }

}
