/*
 * Logs the set's rule count and name, then passes the set to the engine. The log line comes first,
 * so it appears even when the engine call throws. A null set or rule collection fails with
 * NullPointerException before the engine sees it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.ruleset;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

/**
 * Hands a rule set to the engine.
 */
public class RuleSetApplier {

    private final IADLogger logger;
    private final IBCIEngineService engine;
    private final RuleSet ruleSet;

    public RuleSetApplier(IADLogger logger, IBCIEngineService engine, RuleSet ruleSet) {
        this.logger = logger;
        this.engine = engine;
        this.ruleSet = ruleSet;
    }

    public void applyRules() {
        logger.info("Applying " + ruleSet.getRules().size() + " rules of " + ruleSet.getName());
        engine.applyRules(ruleSet);
    }
}
