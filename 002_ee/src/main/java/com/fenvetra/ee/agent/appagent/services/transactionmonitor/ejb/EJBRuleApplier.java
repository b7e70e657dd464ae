/*
 * Holds one rule set, built once and shared by all instances, and offers two steps: bind registers
 * one instance of each of the three interceptor classes the rules name, and apply hands the rule
 * set to the engine through a RuleSetApplier.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSetApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchInterfaceFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi.JdkRMIExitPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.rmi.RMICallDataInterceptor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBoot;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBootType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds and applies the rules of EJB calls over the JDK's RMI, and binds their interceptors: the
 * methods of remote objects (EJBRuntimeMatcher tells the beans' business methods among them), the
 * remote call of a stub's reference and a registry lookup, and the custom call data that carries
 * the correlation from the call to the server.
 */
public class EJBRuleApplier {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.ejb.EJBRuleApplier");

    /**
     * Static, so createRules runs once, at class initialisation, before any constructor.
     */
    private static final RuleSet RULES_SET = createRules();

    private final RuleSetApplier ruleSetApplier;

    public EJBRuleApplier(IBCIEngineService bciEngineService) {
        ruleSetApplier = new RuleSetApplier(logger, bciEngineService, RULES_SET);
    }

    public void bind() {
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new EJBInterceptor());
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new JdkRMIExitPointInterceptor());
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new RMICallDataInterceptor());
    }

    public void apply() {
        ruleSetApplier.applyRules();
    }

    private static RuleSet createRules() {
        // LinkedHashSet keeps the rules in the order they are added here.
        Set<TransformationRule> rules = new LinkedHashSet<TransformationRule>();
        // Matches every method of any class that implements java.rmi.Remote, with a null rule
        // context; the narrowing to business methods happens at call time.
        rules.add(new TransformationRule(new MatchInterfaceFilter("java.rmi.Remote",
                new StringMatchBoot(StringMatchBootType.ANY_METHOD, null)), EJBInterceptor.class, null));
        // The parameter type names must spell the exact signature invoke(Remote, Method, Object[],
        // long), which is the client side of a remote call; the array type is written with
        // brackets.
        rules.add(new TransformationRule(new MatchClassNameFilter("sun.rmi.server.UnicastRef", new MethodInfo("invoke",
                new String[] {"java.rmi.Remote", "java.lang.reflect.Method", "java.lang.Object[]", "long"})),
                JdkRMIExitPointInterceptor.class));
        // Registry lookups by name go to the same exit interceptor as remote invocations.
        rules.add(new TransformationRule(new MatchClassNameFilter("sun.rmi.registry.RegistryImpl_Stub",
                new MethodInfo("lookup", new String[] {"java.lang.String"})), JdkRMIExitPointInterceptor.class));
        // The client side writes the custom call data and the server side reads it; both go to
        // RMICallDataInterceptor, which carries the correlation between them.
        rules.add(new TransformationRule(new MatchClassNameFilter("sun.rmi.server.UnicastRef",
                new MethodInfo("marshalCustomCallData", new String[] {"java.io.ObjectOutput"})), RMICallDataInterceptor.class));
        rules.add(new TransformationRule(new MatchClassNameFilter("sun.rmi.server.UnicastServerRef",
                new MethodInfo("unmarshalCustomCallData", new String[] {"java.io.ObjectInput"})), RMICallDataInterceptor.class));
        return new RuleSet("EJB and RMI Rules", rules);
    }
}
