/*
 * Defines the rules that attach broker interceptors to four webMethods methods, and registers the
 * interceptor instances those rules name. The rule set is built once into a static field. Each
 * applier wraps that set in a RuleSetApplier bound to a logger and the BCI engine.
 * bindInterceptors registers the instances with the boot-side fast-interceptor registry, and
 * applyRules hands the set to the applier.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceComponent;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSetApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.HashSet;
import java.util.Set;

public class BrokerRuleApplier
{
	/**
	 * Built during class initialisation and shared by every applier.
	 */
	public static final RuleSet SET = createBrokerRules();
	private final RuleSetApplier rules;
	
	public BrokerRuleApplier(IADLogger logger, IBCIEngineService bciEngine)
	{
		this.rules = new RuleSetApplier(logger, bciEngine, SET);
	}
	
	public void bindInterceptors()
	{		
		@SuppressWarnings("deprecation")
		ServiceComponent dagger = LifeCycleManager.getInjector();
		// Without an injector, only BrokerExit is bound, because it is the only interceptor here
		// constructed directly.
		if(dagger != null)
		{
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getBrokerEntry());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getUniversalMessageProducerExit());
			FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(dagger.getDefaultDispatcherInterceptor());
		}
		FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new BrokerExit());
	}
	
	static RuleSet createBrokerRules()
	{
		// This is a hash set, so rule order is not kept; the four rules differ by class or method.
		Set<TransformationRule> rules = new HashSet<TransformationRule>();
		
		// BrokerTransport.publish(DispatcherMessage[]): correlation point of broker messages
		String className = "com.wm.app.b2b.server.dispatcher.comms.BrokerTransport";
		String methodName = "publish";
		String argumentType = "com.wm.app.b2b.server.dispatcher.DispatcherMessage[]";
		MethodInfo methodInfo = new MethodInfo(methodName, new String[] {  argumentType });
		MatchClassNameFilter classNameFilter = new MatchClassNameFilter(className, methodInfo);
		TransformationRule rule = new TransformationRule(classNameFilter, BrokerExit.class);
		rules.add(rule);

		// Universal Messaging producer send is matched by its full list of eleven parameter type
		// names and goes to UniversalMessageProducerExit.
		className = "com.wm.app.b2b.server.dispatcher.um.producer.Producer";
		methodName = "send";
		String[] argumentTypes = {
				"com.wm.app.b2b.server.dispatcher.wmmessaging.UMConnectionAlias", 
				"java.lang.String",
				"boolean",
				"int",
				"com.wm.data.IData",
				"java.lang.String",
				"java.lang.String",
				"java.lang.String",
				"java.lang.String",
				"boolean",
				"boolean"
				};
		MethodInfo methodInfo1 = new MethodInfo(methodName, argumentTypes);
		MatchClassNameFilter classNameFilter1 = new MatchClassNameFilter(className, methodInfo1);
		TransformationRule rule1 = new TransformationRule(classNameFilter1, UniversalMessageProducerExit.class);
		rules.add(rule1);

		// Dispatcher.publish with six parameters goes to DefaultDispatcherInterceptor.
		className = "com.wm.app.b2b.server.dispatcher.Dispatcher";
		methodName = "publish";
		String[] argumentTypes1 = {  
				"com.wm.lang.ns.NSName", 
				"java.lang.String",
				"com.wm.data.IData",
				"java.lang.String",
				"boolean",
				"boolean"
				};
		MethodInfo methodInfo2 = new MethodInfo(methodName, argumentTypes1);
		MatchClassNameFilter classNameFilter2 = new MatchClassNameFilter(className, methodInfo2);
		TransformationRule rule2 = new TransformationRule(classNameFilter2, DefaultDispatcherInterceptor.class);
		rules.add(rule2);

		// Trigger.processMessage is the receiving side and goes to BrokerEntry. The variables from
		// the first rule are reused here.
		className = "com.wm.app.b2b.server.dispatcher.trigger.Trigger";
		methodName = "processMessage";
		argumentType = "com.wm.msg.IMessage";
		methodInfo = new MethodInfo(methodName, new String[] {  argumentType });
		classNameFilter = new MatchClassNameFilter(className, methodInfo);
		rule = new TransformationRule(classNameFilter, BrokerEntry.class);
		rules.add(rule);
		
		// The string only labels the set.
		return new RuleSet("WebMethods Message Broker rules", rules );
	}

	public void applyRules()
	{
		this.rules.applyRules();
	}
}
