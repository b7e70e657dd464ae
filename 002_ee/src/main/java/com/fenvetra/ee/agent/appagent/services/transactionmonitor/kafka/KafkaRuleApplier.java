/*
 * Declares which Kafka client methods the agent instruments and registers the interceptor
 * instances that serve them. The rule set is built once, when the class loads. The producer send
 * overloads map to the producer exit interceptor and to the in-process activity interceptors.
 * Consumer poll, ConsumerRecord construction, the record iterators and the 0.9 low-level fetch
 * path each map to their own interceptor. bind registers interceptor instances with the boot
 * registry, and apply hands the shared rules to the bytecode engine through a RuleSetApplier.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.LifeCycleManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceComponent;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSetApplier;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchInterfaceFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.MIDCUtils;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInProcessConsumerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInProcessProducerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.CustomActivityContextHelper;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity.ClassMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity.ValidatorConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBoot;
import com.fenvetra.ee.util.dtobootimpl.StringMatchBootType;

import java.util.HashSet;
import java.util.Set;

public class KafkaRuleApplier implements KafkaConstants
{

    /***********************************************
     *                                             *
                      CONSTANTS
     *                                             *
     **********************************************/
    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.tm.apache.kafka." + KafkaRuleApplier.class.getSimpleName());

    /**
     * Built during static initialization, so every KafkaRuleApplier shares one rule set. An
     * exception while building it makes class initialization fail.
     */
    private static final RuleSet RULES_SET = createKafkaRules();

    /**
     * Pairs the shared rules with the engine service passed to the constructor; apply only
     * triggers it.
     */
    private final RuleSetApplier ruleSetApplier;

    public KafkaRuleApplier(IBCIEngineService bciEngineService)
    {
        ruleSetApplier = new RuleSetApplier(getLogger(), bciEngineService, RULES_SET);
    }

    public void bind() {
        // Bound with its no-argument constructor and independent of the injector, so the producer
        // exit interceptor is registered even when getInjector returns null.
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new KafkaProducerExitInterceptor());
        ServiceComponent serviceComponent = LifeCycleManager.getInjector();
        // All the other interceptors come from the injected service component. When that component
        // is null they are skipped, and only the producer interceptor is registered.
        if (serviceComponent != null) {
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaMarkerMethodInterceptor());
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaConsumerExitInterceptor());
            // kafka v9 support
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaConsumerV9LowLevelExitInterceptor());
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaIteratorInterceptor());
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaIteratorHasNextInterceptor());
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaConsumerV9LowLevelMethodInterceptor());
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.kafkaMDCInterceptor());
            // Both activity interceptors come from one container, matching the producer send and
            // Callback.onCompletion activity rules built below.
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.activityInterceptorContainer().getActivityInProcessProducerInterceptor());
            FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(serviceComponent.activityInterceptorContainer().getActivityInProcessConsumerInterceptor());
        }
    }

    public void apply()
    {
        ruleSetApplier.applyRules();
    }

    private static RuleSet createKafkaRules() {
        // The rules are kept in a HashSet, so the order in which they are added is not preserved.
        Set<TransformationRule> rules = new HashSet<TransformationRule>();
        addKafkaProducerRules(rules);
        addKafkaConsumerRules(rules);
        return new RuleSet("Apache Kafka Rules", rules);
    }

    private static void addKafkaProducerRules(Set<TransformationRule> rules) {
        // Covers send(ProducerRecord), matched on exact class, method name and parameter types.
        // The next rule covers send(ProducerRecord, Callback), and both route to the same exit
        // interceptor.
        String methodName = "send";
        String[] paramsTypes = {"org.apache.kafka.clients.producer.ProducerRecord"};
        MethodInfo methodInfo = new MethodInfo(methodName, paramsTypes);
        MatchClassNameFilter classNameFilter = new MatchClassNameFilter("org.apache.kafka.clients.producer.KafkaProducer", methodInfo);
        TransformationRule rule = new TransformationRule(classNameFilter, KafkaProducerExitInterceptor.class);
        rules.add(rule);

        methodName = "send";
        paramsTypes = new String[]{"org.apache.kafka.clients.producer.ProducerRecord", "org.apache.kafka.clients.producer.Callback"};
        methodInfo = new MethodInfo(methodName, paramsTypes);
        classNameFilter = new MatchClassNameFilter("org.apache.kafka.clients.producer.KafkaProducer", methodInfo);
        rule = new TransformationRule(classNameFilter, KafkaProducerExitInterceptor.class);
        rules.add(rule);

        // send(ProducerRecord, Callback) therefore ends up with two rules: the exit interceptor
        // and the producer activity rule added here.
        addKafkaProducerActivityInProcessRules(rules);
    }

    private static void addKafkaProducerActivityInProcessRules(Set<TransformationRule> rules) {
        String className = "org.apache.kafka.clients.producer.KafkaProducer";
        String methodName = "send";
        Class<? extends AMethodInterceptor> classInterceptor = ActivityInProcessProducerInterceptor.class;
        TransformationRule transformationRule = addProducerActivityRule(className, methodName, classInterceptor);
        rules.add(transformationRule);

        // The consumer side of the activity pairing: Callback.onCompletion, handled by the
        // in-process consumer interceptor.
        className = "org.apache.kafka.clients.producer.Callback";
        methodName = "onCompletion";
        classInterceptor = ActivityInProcessConsumerInterceptor.class;
        transformationRule = createConsumerActivityRule(className, methodName, classInterceptor);
        rules.add(transformationRule);
    }

    private static TransformationRule addProducerActivityRule(String className, String methodName, Class<? extends AMethodInterceptor> classInterceptor) {
        // Matches only the two-argument send, since only that overload carries a Callback.
        MethodInfo producerMethodInfo = new MethodInfo(methodName, new String[]{"org.apache.kafka.clients.producer.ProducerRecord", "org.apache.kafka.clients.producer.Callback"});
        MatchClassNameFilter classNameFilter = new MatchClassNameFilter(className, producerMethodInfo);
        // Gathers argument position 1, the Callback after the record (zero-based), with the getter
        // chain this, meaning the argument object itself.
        MethodInvocationDataGathererConfig invokedDataGathererConfig = MIDCUtils.createPositionDataGathererConfig(new String[]{"this"}, 1); //get callback
        ValidatorConfig kafkaProducerValidator = new ValidatorConfig();
        // The validator accepts the gathered argument only if it implements Callback. It reuses
        // the same gatherer config to find the object.
        ClassMatchCondition matchCallBackImplementors = new ClassMatchCondition(POJOMatchType.IMPLEMENTS_INTERFACE, "org.apache.kafka.clients.producer.Callback");
        matchCallBackImplementors.setDataGathererConfig(invokedDataGathererConfig);

        kafkaProducerValidator.setClassMatchConditions(new ClassMatchCondition[]{matchCallBackImplementors});

        return new TransformationRule(classNameFilter, classInterceptor,
                CustomActivityContextHelper.createCustomActivityContext(invokedDataGathererConfig, true, true, kafkaProducerValidator)    // a rule with common producer activity
        );
    }

    private static TransformationRule createConsumerActivityRule(String className, String methodName, Class<? extends AMethodInterceptor> classInterceptor) {
        // Unlike the producer rule, this matches by interface: any implementer of Callback, on a
        // method named exactly onCompletion.
        MatchInterfaceFilter interfaceFilter = new MatchInterfaceFilter(className, new StringMatchBoot(StringMatchBootType.EQUALS, methodName));

        // Gathers the invoked object itself, and passes no validator.
        MethodInvocationDataGathererConfig invokedDataGathererConfig = MIDCUtils.createInvokedDataGathererConfig(new String[]{"this"});
        return new TransformationRule(interfaceFilter, classInterceptor,
                CustomActivityContextHelper.createCustomActivityContext(invokedDataGathererConfig, true, false, null)
        );
    }

    private static void addKafkaConsumerRules(Set<TransformationRule> rules) {
        String methodName = "poll";
	    // Matched by method name only, with no parameter types, so every poll overload goes to the
	    // MDC interceptor.
	    MatchClassNameFilter classNameFilter = new MatchClassNameFilter("org.apache.kafka.clients.consumer.KafkaConsumer", new String[]{methodName});
        TransformationRule rule = new TransformationRule(classNameFilter, KafkaMDCInterceptor.class);
        rules.add(rule);

        // <init> is the JVM name for a constructor, so each ConsumerRecord construction passes
        // through the consumer exit interceptor.
        methodName = "<init>";
        classNameFilter = new MatchClassNameFilter("org.apache.kafka.clients.consumer.ConsumerRecord", new String[]{methodName});
        rule = new TransformationRule(classNameFilter, KafkaConsumerExitInterceptor.class);
        rules.add(rule);

        // Kafka 0.9
        classNameFilter = new MatchClassNameFilter("kafka.api.FetchResponse$$anonfun$dataGroupedByTopic$1", new String[]{"apply"});
        // Targets a compiled Scala anonymous function class inside the 0.9 FetchResponse and
        // instruments its apply method.
        Class<KafkaConsumerV9LowLevelExitInterceptor> interceptor = KafkaConsumerV9LowLevelExitInterceptor.class;
        rule = new TransformationRule(classNameFilter, interceptor);
        rules.add(rule);

        // SimpleConsumer.fetch on the 0.9 path gets its own method interceptor, bound separately
        // in bind.
        methodName = "fetch";
        classNameFilter = new MatchClassNameFilter("kafka.consumer.SimpleConsumer", new String[]{methodName});
        rule = new TransformationRule(classNameFilter, KafkaConsumerV9LowLevelMethodInterceptor.class);
        rules.add(rule);

        // Newer clients iterate through AbstractIterator, covered for next and hasNext here. The
        // older ConsumerIterator and IteratorTemplate classes below reuse the same two
        // interceptors.
        methodName = "next";
        classNameFilter = new MatchClassNameFilter("org.apache.kafka.common.utils.AbstractIterator", new String[]{methodName});
        rule = new TransformationRule(classNameFilter, KafkaIteratorInterceptor.class);
        rules.add(rule);

        methodName = "hasNext";
        classNameFilter = new MatchClassNameFilter("org.apache.kafka.common.utils.AbstractIterator", new String[]{methodName});
        rule = new TransformationRule(classNameFilter, KafkaIteratorHasNextInterceptor.class);
        rules.add(rule);

        methodName = "next";
        classNameFilter = new MatchClassNameFilter("kafka.consumer.ConsumerIterator", new String[]{methodName});
        rule = new TransformationRule(classNameFilter, KafkaIteratorInterceptor.class);
        rules.add(rule);

        methodName = "hasNext";
        classNameFilter = new MatchClassNameFilter("kafka.utils.IteratorTemplate", new String[]{methodName});
        rule = new TransformationRule(classNameFilter, KafkaIteratorHasNextInterceptor.class);
        rules.add(rule);
    }

    protected IADLogger getLogger()
    {
        // The constructor calls this to give the RuleSetApplier this class's logger. Because it is
        // protected, a subclass override would take effect there too.
        return logger;
    }

}
