/*
 * Carries, for each data gatherer rule, the values the gatherer needs at the call;
 * POJODataGathererRuleApplier creates one of these for every rule it adds.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ATransformationRuleContext;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

/**
 * A data gatherer's rule context: the gatherer's id and name, and what it reads at the call.
 */
public class MethodEnvironmentTransformationContext extends ATransformationRuleContext {

    private final int id;
    /**
     * The user data key under which POJODataGatherer stores the value it reads.
     */
    private final String name;
    /**
     * When this is null, POJODataGatherer.shouldProcess returns false and nothing is read.
     */
    private final MethodInvocationDataGathererConfig dataGathererConfig;

    public MethodEnvironmentTransformationContext(int id, String name, MethodInvocationDataGathererConfig dataGathererConfig) {
        this.id = id;
        this.name = name;
        this.dataGathererConfig = dataGathererConfig;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public MethodInvocationDataGathererConfig getDataGathererConfig() {
        return dataGathererConfig;
    }
}
