package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.BCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSetApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * The rules of the POJO data gatherers that the controller's configuration names, and the rules
 * the engine applied for them.
 */
public final class POJODataGathererRuleApplier {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.userdata.POJODataGathererRuleApplier");

    private final IBCIEngineService bciEngine;
    private final TransactionMonitor transactionMonitor;
    private final Set<TransformationRule> rules = new HashSet<TransformationRule>();

    public POJODataGathererRuleApplier(IBCIEngineService bciEngine, TransactionMonitor transactionMonitor) {
        this.bciEngine = bciEngine;
        this.transactionMonitor = transactionMonitor;
    }

    /** The rules the engine's transformation id stands for; none for an id the engine did not give. */
    public static TransformationInfo getTransformationInfo(int transformationId) {
        TransformationRule rule = BCIEngineService.getRule(transformationId);
        return new TransformationInfo(rule == null ? new TransformationRule[0] : new TransformationRule[] {rule});
    }

    /**
     * Adds the rule of a data gatherer, read at the class's method, which gathers for the
     * business transactions of the names.
     */
    public void addDataGatherer(int id, String name, String className, MethodInfo method,
            MethodInvocationDataGathererConfig dataGathererConfig, String[] transactionNames) {
        rules.add(new TransformationRule(new MatchClassNameFilter(className, method), POJODataGathererInterceptor.class,
                new MethodEnvironmentTransformationContext(id, name, dataGathererConfig)));
        for (String transactionName : transactionNames) {
            transactionMonitor.addDataGatherer(transactionName, id);
        }
    }

    /** Binds the data gatherers' interceptor and applies their rules; nothing when there are none. */
    public void applyRules() {
        if (!rules.isEmpty()) {
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new POJODataGathererInterceptor());
            new RuleSetApplier(logger, bciEngine, new RuleSet("POJO Data Gatherer Rules", rules)).applyRules();
        }
    }
}
