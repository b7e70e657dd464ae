package com.fenvetra.ee.agent.appagent.services.bciengine.ruleset;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;

import java.util.Set;

/**
 * The rules one part of the agent instruments with, by name.
 */
public class RuleSet {

    private final String name;
    private final Set<TransformationRule> rules;

    public RuleSet(String name, Set<TransformationRule> rules) {
        this.name = name;
        this.rules = rules;
    }

    public String getName() {
        return name;
    }

    public Set<TransformationRule> getRules() {
        return rules;
    }
}
