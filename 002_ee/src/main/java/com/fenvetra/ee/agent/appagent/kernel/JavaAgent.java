/*
 * Runs at JVM start, before main. It applies the TLS settings, starts the kernel, registers the
 * agent over the configuration channel and starts the GC notifications. It then wraps the
 * Instrumentation in one BCIEngineService that every rule applier shares. Most appliers bind their
 * interceptors before applying their rules. The POJO data gatherers are first sent over the
 * channel and then applied.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.bciengine.BCIEngineService;
import com.fenvetra.ee.agent.appagent.services.gcvisibility.GCNotificationListener;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods.BrokerRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.POJODataGathererRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb.EJBRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut.MicronautRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.spring.integration.SpringIntegrationRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsRuleApplier;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.resolver.FullAgentRegistrationInfoResolver;
import com.fenvetra.ee.agent.resolver.KubernetesResolver;
import com.fenvetra.ee.agent.util.AgentSystemUtil;
import com.fenvetra.ee.agent.util.TLSSettingUtil;
import com.fenvetra.ee.agent.util.container.ContainerIdExtractor;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;
import com.fenvetra.ee.util.string.StringOperations;

import java.lang.instrument.Instrumentation;

/**
 * The agent's entry, named by the agent jar's Premain-Class: it applies the TLS settings, starts
 * the kernel with the transaction monitoring service, registers the agent over the controller
 * channel, starts the GC figures and the instrumentation engine, and applies the rule appliers'
 * rules.
 * The agent's arguments name its identity XML files, comma separated.
 */
public class JavaAgent {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.JavaAgent");

    private JavaAgent() {
    }

    public static void premain(String agentArgs, Instrumentation instrumentation) {
        // Applied before LifeCycleManager.start builds the configuration channel.
        new TLSSettingUtil().setTLSSettings(logger);
        // start() builds the kernel only on its first successful call; later calls return the same
        // component.
        ServiceComponent injector = LifeCycleManager.start();
        // agentArgs is split on commas into identity file paths. A failed registration is logged
        // inside registerAgent, and startup continues.
        registerAgent(injector.getConfigurationChannel(), StringOperations.parseCommaSeparatedStringToArray(agentArgs));
        GCNotificationListener.start();
        // This single engine is passed to every rule applier below.
        BCIEngineService bciEngine = new BCIEngineService(instrumentation);
        KafkaRuleApplier kafkaRuleApplier = new KafkaRuleApplier(bciEngine);
        // Each applier's interceptors are bound before its rules are applied.
        kafkaRuleApplier.bind();
        kafkaRuleApplier.apply();
        BrokerRuleApplier brokerRuleApplier = new BrokerRuleApplier(logger, bciEngine);
        brokerRuleApplier.bindInterceptors();
        brokerRuleApplier.applyRules();
        new WebMethodsRuleApplier(logger, bciEngine).applyRules();
        SpringIntegrationRuleApplier springIntegrationRuleApplier = new SpringIntegrationRuleApplier(bciEngine);
        springIntegrationRuleApplier.bind();
        springIntegrationRuleApplier.apply();
        MicronautRuleApplier micronautRuleApplier = new MicronautRuleApplier(bciEngine);
        micronautRuleApplier.bind();
        micronautRuleApplier.apply();
        EJBRuleApplier ejbRuleApplier = new EJBRuleApplier(bciEngine);
        ejbRuleApplier.bind();
        ejbRuleApplier.apply();
        // The monitor comes from the service and is cast to its concrete type.
        POJODataGathererRuleApplier dataGathererRuleApplier = new POJODataGathererRuleApplier(bciEngine,
                (TransactionMonitor) TransactionMonitoringService.getTransactionMonitor());
        // The gatherers reach the channel before their rules are applied.
        injector.getConfigurationChannel().sendDataGatherers(dataGathererRuleApplier);
        dataGathererRuleApplier.applyRules();
        logger.info("Agent started");
    }

    /**
     * Runs the registration and host identifier resolvers and registers their names, with the
     * controller settings, over the channel; an agent whose names could not be resolved does not
     * register.
     */
    static void registerAgent(IConfigurationChannel channel, String[] identityFilePaths) {
        // The identity file paths go to the registration resolver. The host identifier comes from
        // the Kubernetes resolver, which uses a ContainerIdExtractor.
        FullAgentRegistrationInfoResolver registrationResolver =
                new FullAgentRegistrationInfoResolver(logger, identityFilePaths);
        KubernetesResolver hostIdResolver = new KubernetesResolver(logger, new ContainerIdExtractor());
        // Both resolvers run even when registration is then skipped.
        registrationResolver.run();
        hostIdResolver.run();
        // This is checked after both runs. The unresolved info is logged and nothing is sent.
        if (registrationResolver.isUnableToRegister()) {
            logger.warn("Agent not registered, names unresolved: " + registrationResolver.getAgentRegistrationInfo());
            return;
        }
        // The controller host, port and SSL flag are read from system properties through
        // AgentSystemUtil, and the memento turns them into a ControllerInfo.
        ControllerInfo controllerInfo = new ControllerInfo.ControllerInfoMemento(
                AgentSystemUtil.getProperty("fenvetra.controller.hostName", "", "controller host", logger),
                AgentSystemUtil.getProperty("fenvetra.controller.port", "", "controller port", logger),
                AgentSystemUtil.getProperty("fenvetra.controller.ssl.enabled", "", "controller ssl", logger))
                .getControllerInfo();
        // The registration info, the host identifier and the controller info are sent together in
        // one call.
        channel.registerAgent(registrationResolver.getAgentRegistrationInfo(),
                hostIdResolver.getUniqueHostIdentifier(), controllerInfo);
    }
}
