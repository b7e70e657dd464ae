package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo;

import com.fenvetra.ee.agent.appagent.services.bciengine.BCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;

/**
 * The rules of the POJO data gatherers, as the engine applied them.
 */
public final class POJODataGathererRuleApplier {

    private POJODataGathererRuleApplier() {
    }

    /** The rules the engine's transformation id stands for; none for an id the engine did not give. */
    public static TransformationInfo getTransformationInfo(int transformationId) {
        TransformationRule rule = BCIEngineService.getRule(transformationId);
        return new TransformationInfo(rule == null ? new TransformationRule[0] : new TransformationRule[] {rule});
    }
}
