/*
 * Holds one static rule set shared by every instance and hands it to a RuleSetApplier, which the
 * constructor builds with this class's logger and the BCI engine service. bind() registers the
 * injector's Micronaut entry interceptor instance with the fast interceptor registry. apply() asks
 * the applier to apply the rules. The two are separate calls.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceComponent;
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
 * Builds and applies the rule for the reads of Netty 4 inbound handlers, and binds the Micronaut
 * entry interceptor it calls from the injector.
 */
public class MicronautRuleApplier {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.micronaut.MicronautRuleApplier");

    /** Every channelRead of an inbound handler: the message read is the second argument. */
    private static final RuleSet RULES_SET = new RuleSet("Micronaut Netty HTTP Rules", Collections.singleton(
            new TransformationRule(new MatchInterfaceFilter("io.netty.channel.ChannelInboundHandler",
                    new StringMatchBoot(StringMatchBootType.EQUALS, "channelRead")), MicronautNettyHttpEntryInterceptor.class, null)));

    private final RuleSetApplier ruleSetApplier;

    public MicronautRuleApplier(IBCIEngineService bciEngineService) {
        ruleSetApplier = new RuleSetApplier(logger, bciEngineService, RULES_SET);
    }

    public void bind() {
        ServiceComponent serviceComponent = LifeCycleManager.getInjector();
        // Without an injector nothing is bound and nothing is logged; apply() still works on its
        // own.
        if (serviceComponent != null) {
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.micronautNettyHttpEntryInterceptor());
        }
    }

    public void apply() {
        // Delegates to the applier with the rule set fixed at construction, so each call passes
        // the same rules again.
        ruleSetApplier.applyRules();
    }
}
