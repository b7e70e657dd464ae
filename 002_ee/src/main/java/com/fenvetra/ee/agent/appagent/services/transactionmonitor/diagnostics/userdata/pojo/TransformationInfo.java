/*
 * Wraps the rules behind one engine transformation id.
 * POJODataGathererRuleApplier.getTransformationInfo fills it with one rule, or with an empty array
 * when the engine has no rule for the id.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;

/**
 * The rules a transformation of the engine stands for.
 */
public class TransformationInfo {

    private final TransformationRule[] matchingTransformationRules;

    public TransformationInfo(TransformationRule[] matchingTransformationRules) {
        this.matchingTransformationRules = matchingTransformationRules;
    }

    public TransformationRule[] getMatchingTransformationRules() {
        return matchingTransformationRules;
    }
}
