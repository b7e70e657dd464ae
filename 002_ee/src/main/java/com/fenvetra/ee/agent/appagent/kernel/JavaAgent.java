package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.services.bciengine.BCIEngineService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaRuleApplier;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.lang.instrument.Instrumentation;

/**
 * The agent's entry, named by the agent jar's Premain-Class: it starts the kernel, the
 * transaction monitoring service and the instrumentation engine, and applies the rule appliers'
 * rules.
 */
public class JavaAgent {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.JavaAgent");

    private JavaAgent() {
    }

    public static void premain(String agentArgs, Instrumentation instrumentation) {
        ServiceComponent injector = LifeCycleManager.start();
        AgentDelegateFactory.setAgentDelegate(new AgentDelegateFactory.AgentDelegate(
                TransactionMonitoringService.start(injector.getConfigurationChannel())));
        KafkaRuleApplier kafkaRuleApplier = new KafkaRuleApplier(new BCIEngineService(instrumentation));
        kafkaRuleApplier.bind();
        kafkaRuleApplier.apply();
        logger.info("Agent started");
    }
}
