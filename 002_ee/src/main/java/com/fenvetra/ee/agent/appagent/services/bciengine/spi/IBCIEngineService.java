package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;

/**
 * Instruments the application's classes by rules.
 */
public interface IBCIEngineService {

    /**
     * Instruments the methods the rules select, in classes loaded already and loaded later; a rule
     * whose interceptor is not bound is left out.
     */
    void applyRules(RuleSet ruleSet);
}
