/*
 * Declares the accessors through which the agent's services reach their shared objects: the
 * thread-slot cleanup daemon, the configuration and scheduler managers, the controller channel,
 * the method interceptors, the activity interceptor container and the heap optimisation
 * configuration.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.HeapOptimisationConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInterceptorContainer;
import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;

/**
 * The agent's injector: the singletons its services share.
 */
public interface ServiceComponent {

    /**
     * The daemon sweeps arrays indexed by thread id. An array must be handed to its monitor method
     * before it is swept, and the daemon holds it only weakly, so the caller must keep the array
     * alive.
     */
    ThreadArrayCleanupDaemon getThreadArrayCleanupDaemon();

    ConfigManager getConfigManager();

    IAgentSchedulerManager getAgentSchedulerManager();

    /**
     * The channel registers the agent, reports finished business transactions, resolves backends
     * and passes the controller's POJO data gatherers to an applier.
     */
    IConfigurationChannel getConfigurationChannel();

    AMethodInterceptor kafkaMarkerMethodInterceptor();

    AMethodInterceptor kafkaConsumerExitInterceptor();

    AMethodInterceptor kafkaConsumerV9LowLevelExitInterceptor();

    AMethodInterceptor kafkaIteratorInterceptor();

    AMethodInterceptor kafkaIteratorHasNextInterceptor();

    AMethodInterceptor kafkaConsumerV9LowLevelMethodInterceptor();

    AMethodInterceptor kafkaMDCInterceptor();

    ActivityInterceptorContainer activityInterceptorContainer();

    AMethodInterceptor getBrokerEntry();

    AMethodInterceptor getUniversalMessageProducerExit();

    AMethodInterceptor getDefaultDispatcherInterceptor();

    AMethodInterceptor getWebMethodsTransactionDecorator();

    AMethodInterceptor webMethodsHTTPClientInterceptor();

    AMethodInterceptor getWebMethodsServerCorrelationInterceptor();

    AMethodInterceptor getWebMethodsHTTPServerInterceptor();

    AMethodInterceptor getWebMethodsHttpErrorCodeInterceptor();

    AMethodInterceptor getWebMethodsHTTPDispatchInterceptor();

    AMethodInterceptor getWebMethodsMessageTriggerInterceptor();

    AMethodInterceptor micronautNettyHttpEntryInterceptor();

    HeapOptimisationConfiguration heapOptimisationConfiguration();
}
