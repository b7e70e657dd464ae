/*
 * Sets up instrumentation of sends on Spring Integration channels. A static rule set holds one
 * rule, which matches the method send on classes implementing MessageChannel and routes it to
 * SpringIntegrationMessageChannelExitInterceptor. The constructor wraps that set in a
 * RuleSetApplier. bind registers an interceptor instance with the fast interceptor registry, and
 * apply hands the rules to the bytecode engine. These are separate calls, and the class itself
 * enforces no order between them.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSetApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchInterfaceFilter;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBoot;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBootType;

import java.util.Collections;

/**
 * Builds and applies the rule for sends on Spring Integration message channels, and binds the
 * interceptor it calls.
 */
public class SpringIntegrationRuleApplier
{
    /**
     * Passed to the rule set applier for its own logging.
     */
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.springintegration.SpringIntegrationRuleApplier");

    /**
     * Every send of a message channel: the channels implement the messaging MessageChannel
     * interface.
     */
    private static final RuleSet RULES_SET = new RuleSet("Spring Integration Rules", Collections.singleton(
        new TransformationRule(new MatchInterfaceFilter("org.springframework.messaging.MessageChannel",
            new StringMatchBoot(StringMatchBootType.EQUALS, "send")), SpringIntegrationMessageChannelExitInterceptor.class, null)));

    private final RuleSetApplier ruleSetApplier;

    public SpringIntegrationRuleApplier(IBCIEngineService bciEngineService)
    {
        // Only the applier is built here; no rule takes effect until apply is called.
        ruleSetApplier = new RuleSetApplier(logger, bciEngineService, RULES_SET);
    }

    public void bind()
    {
        // Each call binds a new interceptor instance.
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new SpringIntegrationMessageChannelExitInterceptor());
    }

    public void apply()
    {
        // The rule set is static, so every applier applies the same single rule.
        ruleSetApplier.applyRules();
    }
}
