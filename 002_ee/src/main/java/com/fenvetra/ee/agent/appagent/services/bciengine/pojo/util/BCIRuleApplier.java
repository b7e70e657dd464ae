/*
 * Collects transformation rules between a start call and a finish call, then passes them as one
 * named RuleSet to the engine through RuleSetApplier. Calls must come in order:
 * startApplyingNewSet, any number of applyInterceptor, then finishApplyingNewSet. Before the first
 * start, or after a finish, the set is null and applyInterceptor throws NullPointerException.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.pojo.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSetApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Gathers the rules applied between startApplyingNewSet and finishApplyingNewSet, in that order,
 * and hands them to the engine as one set.
 */
public class BCIRuleApplier {

    private final IADLogger logger;
    private final IBCIEngineService bciEngine;
    private Set<TransformationRule> rules;

    public BCIRuleApplier(IADLogger logger, IBCIEngineService bciEngine) {
        this.logger = logger;
        this.bciEngine = bciEngine;
    }

    public void startApplyingNewSet() {
        // A LinkedHashSet keeps insertion order and holds a rule instance added twice only once.
        rules = new LinkedHashSet<TransformationRule>();
    }

    public void applyInterceptor(TransformationRule rule) {
        rules.add(rule);
    }

    public void finishApplyingNewSet() throws UnableToRetransformException {
        try {
            new RuleSetApplier(logger, bciEngine, new RuleSet(getClass().getSimpleName() + " rules", rules)).applyRules();
        } catch (RuntimeException e) {
            // Turns an engine RuntimeException into the checked exception callers must handle.
            throw new UnableToRetransformException("Rules not applied", e);
        } finally {
            // Runs on success and failure alike, so every set needs a fresh start call.
            rules = null;
        }
    }
}
