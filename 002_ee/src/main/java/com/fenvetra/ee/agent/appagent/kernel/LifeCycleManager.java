/*
 * Builds the agent's kernel once, under the class lock, and publishes it through a volatile field
 * as a ServiceComponent whose getters return the objects built in start. The configuration
 * manager, scheduler, configuration channel and transaction monitor come first and are passed into
 * the interceptors. The interceptors are kept in arrays, and each getter reads a fixed index, so
 * reordering an array changes what the getters return. After building, start hands the node
 * properties over, schedules backend resolution every sixty seconds, starts the cleanup daemon and
 * only then publishes the injector. If any step throws, the injector stays null and a later call
 * builds everything again from the start.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitoringService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.AFTEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityConsumerPOJOEntryPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.ExitCallRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.resolution.LargeProfileBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityConsumerReadInitTransactionInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityConsumerReadStartTransactionInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInProcessConsumerConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInProcessConsumerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInProcessProducerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityInterceptorContainer;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityLoopEntryPointInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityMarkerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityProcessingLoopInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityProducerMultiExitInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity.ActivityProducerOutgoingCorrelationInterceptor;
import com.fenvetra.ee.agent.appagent.services.ThreadLocalManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncPayloadContextMap;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.async2.AsyncTransactionUtil;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods.BrokerEntry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods.BrokerExitUtils;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods.BrokerExitUtils_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods.DefaultDispatcherInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.broker.webmethods.UniversalMessageProducerExit_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ATEPConstructorArgs;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.HeapOptimisationConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.TxCorrelator;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.tracing.TraceContextConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsConfiguration_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsHTTPClientInterceptor_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsHTTPDispatchInterceptor_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsHTTPServerInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsHttpErrorCodeInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsHttpRequestReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsHttpResponseReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsMessageTriggerInterceptor_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsMessageTriggerTxAcceptor_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsServerCorrelationInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsTransactionDecorator_Factory;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.webservices.wm.WebMethodsUtils;
import com.fenvetra.ee.agent.util.scrub.SensitiveDataScrubber;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaConsumerExitInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.NettyConfiguration;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4HttpResponseReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4Utils;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.NettyV4Version;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut.MicronautFrameworkIdentifier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut.MicronautNettyHttpEntryInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.netty.v4.micronaut.MicronautNettyHttpRequestReflector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaConsumerV9LowLevelExitInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaConsumerV9LowLevelMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaIteratorHasNextInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaIteratorInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaMDCInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.kafka.KafkaMarkerMethodInterceptor;
import com.fenvetra.ee.agent.configuration.AgentSchedulerManager;
import com.fenvetra.ee.agent.configuration.spi.IAgentSchedulerManager;
import com.fenvetra.ee.opentelemetry.sdk.AgentOtelSdk;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.BoundedCollectionOverFlowHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.BoundedOverflowErrorConfig_Factory;
import com.fenvetra.ee.agent.util.bounded.collections.BoundedCollectionConfigManager_Factory;
import com.fenvetra.ee.agent.util.bounded.collections.BoundsEnforcer;

import com.fenvetra.ee.util.spi.AgentTimeUnit;

import dagger.internal.MembersInjectors;

/**
 * Starts the agent's kernel and holds its injector.
 */
public class LifeCycleManager {

    /**
     * volatile so that getInjector, which takes no lock, sees the component only after start has
     * published it.
     */
    private static volatile ServiceComponent injector;

    private LifeCycleManager() {
    }

    /** The injector; null until the kernel has started. */
    public static ServiceComponent getInjector() {
        return injector;
    }

    /**
     * Builds the injector once: the configuration, the global scheduler, the bounded collections'
     * configuration manager and overflow handler, the thread array cleanup daemon, the channel to
     * the controller, the transaction monitor with the agent's delegate, and then the interceptors
     * that take them: the Kafka consumer's, the activity, the broker's, the webMethods server's and
     * the Micronaut entry's interceptors; then the node properties the controller sends, and the
     * resolution of the backends through the controller, each minute.
     */
    public static synchronized ServiceComponent start() {
        // Once a start has succeeded, every later call skips the building and returns the existing
        // component.
        if (injector == null) {
            final ConfigManager configManager = new ConfigManager();
            final IAgentSchedulerManager schedulerManager = new AgentSchedulerManager();
            final ThreadArrayCleanupDaemon cleanupDaemon = new ThreadArrayCleanupDaemon();
            // This one channel object is the configuration channel. It is also both arguments of
            // the overflow handler, the receiver of the node properties and the target of backend
            // resolution.
            final ControllerChannelStandIn configurationChannel = new ControllerChannelStandIn();
            // The monitor is started on the channel before the delegate and every interceptor that
            // takes it.
            final TransactionMonitor transactionMonitor = TransactionMonitoringService.start(configurationChannel);
            // The delegate is published before the injector, so AgentDelegateFactory returns it
            // even while getInjector is still null.
            AgentDelegateFactory.setAgentDelegate(new AgentDelegateFactory.AgentDelegate(transactionMonitor));
            final TransactionMonitoringService transactionMonitoringService = new TransactionMonitoringService();
            // exitArgs pairs the monitor with the AgentOtelSdk instance. The same object goes to
            // the Kafka iterator interceptors and to the broker and webMethods exit interceptors.
            final AFTEPConstructorArgs exitArgs = new AFTEPConstructorArgs(transactionMonitor, AgentOtelSdk.getInstance());
            // The order sets the getter indexes: 0 marker, 1 consumer exit, 2 V9 low-level exit, 3
            // iterator, 4 hasNext, 5 V9 low-level method, 6 MDC.
            final AMethodInterceptor[] kafkaInterceptors = {new KafkaMarkerMethodInterceptor(),
                new KafkaConsumerExitInterceptor(), new KafkaConsumerV9LowLevelExitInterceptor(),
                new KafkaIteratorInterceptor(exitArgs, transactionMonitoringService, configurationChannel),
                new KafkaIteratorHasNextInterceptor(exitArgs, transactionMonitoringService, configurationChannel),
                new KafkaConsumerV9LowLevelMethodInterceptor(), new KafkaMDCInterceptor(transactionMonitor)};
            // Kept in a variable because the in-process consumer interceptor takes this same
            // producer instance, and the container also receives it as its first argument.
            final ActivityInProcessProducerInterceptor producerActivity = new ActivityInProcessProducerInterceptor(transactionMonitor);
            final ActivityInterceptorContainer activityInterceptors = new ActivityInterceptorContainer(producerActivity,
                    new ActivityProducerOutgoingCorrelationInterceptor(), new ActivityProducerMultiExitInterceptor(),
                    new ActivityInProcessConsumerInterceptor(transactionMonitor, producerActivity,
                            new ActivityInProcessConsumerConfiguration(configManager)),
                    new ActivityConsumerReadStartTransactionInterceptor(), new ActivityMarkerInterceptor(),
                    new ActivityConsumerReadInitTransactionInterceptor(), new ActivityLoopEntryPointInterceptor(),
                    new ActivityProcessingLoopInterceptor(), new ActivityConsumerPOJOEntryPointInterceptor());
            // entryArgs is a separate object from exitArgs, built from the same monitor and the
            // same SDK instance.
            final ATEPConstructorArgs entryArgs = new ATEPConstructorArgs(transactionMonitor, AgentOtelSdk.getInstance());
            // One trace context configuration is shared by the webMethods interceptors and the
            // Micronaut interceptor.
            final TraceContextConfiguration traceContextConfiguration = new TraceContextConfiguration(configManager);
            final AMethodInterceptor[] webMethodsInterceptors = createWebMethodsInterceptors(configManager,
                    traceContextConfiguration, entryArgs, exitArgs);
            // The same object goes to the Micronaut payload context map and to the injector's
            // heapOptimisationConfiguration getter.
            final HeapOptimisationConfiguration heapOptimisationConfiguration = new HeapOptimisationConfiguration();
            final AMethodInterceptor micronautInterceptor = createMicronautInterceptor(configManager,
                    traceContextConfiguration, heapOptimisationConfiguration, entryArgs);
            // The built objects are not kept here. The lambdas give the factories the
            // configuration manager and scheduler made above.
            BoundedCollectionConfigManager_Factory.create(() -> configManager, () -> schedulerManager).get();
            BoundedOverflowErrorConfig_Factory.create(() -> configManager).get();
            // The channel is passed as both of the handler's arguments, and the handler is set for
            // every BoundsEnforcer.
            BoundsEnforcer.setOverFlowHandler(new BoundedCollectionOverFlowHandler(configurationChannel, configurationChannel));
            // The configuration manager is handed to the channel only after every interceptor
            // built with it exists.
            configurationChannel.sendNodeProperties(configManager);
            final LargeProfileBackendResolver backendResolver = new LargeProfileBackendResolver(ExitCallRegistry.getInstance());
            // The first run comes 60 seconds after start and then one every 60 seconds. Each run
            // resolves backends from the ExitCallRegistry instance over the channel.
            schedulerManager.getAgentGlobalScheduler().scheduleAtFixedRate(
                    () -> backendResolver.resolveBackends(configurationChannel), 60, 60, AgentTimeUnit.SECONDS);
            // The daemon is started before the injector is published.
            cleanupDaemon.start();
            // Assigned last, so getInjector returns null for the whole of the building above.
            injector = new ServiceComponent() {
                public ThreadArrayCleanupDaemon getThreadArrayCleanupDaemon() {
                    return cleanupDaemon;
                }

                public ConfigManager getConfigManager() {
                    return configManager;
                }

                public IAgentSchedulerManager getAgentSchedulerManager() {
                    return schedulerManager;
                }

                public IConfigurationChannel getConfigurationChannel() {
                    return configurationChannel;
                }

                public AMethodInterceptor kafkaMarkerMethodInterceptor() {
                    // KafkaMarkerMethodInterceptor, the array's first element.
                    return kafkaInterceptors[0];
                }

                public AMethodInterceptor kafkaConsumerExitInterceptor() {
                    // KafkaConsumerExitInterceptor.
                    return kafkaInterceptors[1];
                }

                public AMethodInterceptor kafkaConsumerV9LowLevelExitInterceptor() {
                    // KafkaConsumerV9LowLevelExitInterceptor.
                    return kafkaInterceptors[2];
                }

                public AMethodInterceptor kafkaIteratorInterceptor() {
                    // KafkaIteratorInterceptor, built with exitArgs, the monitoring service and
                    // the channel.
                    return kafkaInterceptors[3];
                }

                public AMethodInterceptor kafkaIteratorHasNextInterceptor() {
                    // KafkaIteratorHasNextInterceptor, built with the same three objects as the
                    // iterator interceptor.
                    return kafkaInterceptors[4];
                }

                public AMethodInterceptor kafkaConsumerV9LowLevelMethodInterceptor() {
                    // KafkaConsumerV9LowLevelMethodInterceptor.
                    return kafkaInterceptors[5];
                }

                public AMethodInterceptor kafkaMDCInterceptor() {
                    // KafkaMDCInterceptor, the only Kafka interceptor that takes the monitor
                    // directly.
                    return kafkaInterceptors[6];
                }

                public ActivityInterceptorContainer activityInterceptorContainer() {
                    // The container holds all ten activity interceptors.
                    return activityInterceptors;
                }

                public AMethodInterceptor getBrokerEntry() {
                    // BrokerEntry, index 0 of createWebMethodsInterceptors.
                    return webMethodsInterceptors[0];
                }

                public AMethodInterceptor getUniversalMessageProducerExit() {
                    // UniversalMessageProducerExit, built by its factory with exitArgs and the
                    // shared BrokerExitUtils.
                    return webMethodsInterceptors[1];
                }

                public AMethodInterceptor getDefaultDispatcherInterceptor() {
                    // DefaultDispatcherInterceptor, which receives the same BrokerExitUtils as the
                    // producer exit.
                    return webMethodsInterceptors[2];
                }

                public AMethodInterceptor getWebMethodsTransactionDecorator() {
                    // WebMethodsTransactionDecorator, built by its factory.
                    return webMethodsInterceptors[3];
                }

                public AMethodInterceptor webMethodsHTTPClientInterceptor() {
                    // WebMethodsHTTPClientInterceptor, built by its factory.
                    return webMethodsInterceptors[4];
                }

                public AMethodInterceptor getWebMethodsServerCorrelationInterceptor() {
                    // WebMethodsServerCorrelationInterceptor.
                    return webMethodsInterceptors[5];
                }

                public AMethodInterceptor getWebMethodsHTTPServerInterceptor() {
                    // WebMethodsHTTPServerInterceptor, which shares the request and response
                    // reflectors with the dispatch interceptor.
                    return webMethodsInterceptors[6];
                }

                public AMethodInterceptor getWebMethodsHttpErrorCodeInterceptor() {
                    // WebMethodsHttpErrorCodeInterceptor, which shares the response reflector.
                    return webMethodsInterceptors[7];
                }

                public AMethodInterceptor getWebMethodsHTTPDispatchInterceptor() {
                    // WebMethodsHTTPDispatchInterceptor, built by its factory.
                    return webMethodsInterceptors[8];
                }

                public AMethodInterceptor getWebMethodsMessageTriggerInterceptor() {
                    // WebMethodsMessageTriggerInterceptor, the last of the ten.
                    return webMethodsInterceptors[9];
                }

                public AMethodInterceptor micronautNettyHttpEntryInterceptor() {
                    // The single Micronaut entry interceptor, kept outside any array.
                    return micronautInterceptor;
                }

                public HeapOptimisationConfiguration heapOptimisationConfiguration() {
                    // The same instance the Micronaut payload context map was built with.
                    return heapOptimisationConfiguration;
                }
            };
        }
        // Every caller gets the same instance once it is built.
        return injector;
    }

    /**
     * The broker's and the webMethods server's interceptors, built by their factories, in the
     * order of the injector's getters.
     */
    private static AMethodInterceptor[] createWebMethodsInterceptors(ConfigManager configManager,
            TraceContextConfiguration traceContextConfiguration, ATEPConstructorArgs entryArgs, AFTEPConstructorArgs exitArgs) {
        // One configuration and one utils object are shared by every interceptor below that takes
        // them.
        final WebMethodsConfiguration configuration = WebMethodsConfiguration_Factory.create(() -> configManager).get();
        final WebMethodsUtils utils = new WebMethodsUtils();
        final WebMethodsHttpRequestReflector requestReflector = new WebMethodsHttpRequestReflector();
        final WebMethodsHttpResponseReflector responseReflector = new WebMethodsHttpResponseReflector();
        // Shared by UniversalMessageProducerExit and DefaultDispatcherInterceptor.
        final BrokerExitUtils brokerExitUtils = BrokerExitUtils_Factory.create().get();
        // Element order must match the injector's getter indexes 0 to 9. MembersInjectors.noOp()
        // makes the factories skip member injection. TxCorrelator::new and
        // SensitiveDataScrubber::new build a new instance on each provider call. The decorator and
        // HTTP client factories take those two providers in opposite orders.
        return new AMethodInterceptor[] {new BrokerEntry(entryArgs),
            UniversalMessageProducerExit_Factory.create(MembersInjectors.noOp(), () -> exitArgs, () -> brokerExitUtils).get(),
            new DefaultDispatcherInterceptor(exitArgs, brokerExitUtils),
            WebMethodsTransactionDecorator_Factory.create(MembersInjectors.noOp(), TxCorrelator::new,
                    SensitiveDataScrubber::new, () -> configuration, () -> utils).get(),
            WebMethodsHTTPClientInterceptor_Factory.create(MembersInjectors.noOp(), SensitiveDataScrubber::new,
                    TxCorrelator::new, () -> configuration, () -> utils).get(),
            new WebMethodsServerCorrelationInterceptor(entryArgs, traceContextConfiguration, utils),
            new WebMethodsHTTPServerInterceptor(entryArgs, configManager, traceContextConfiguration, requestReflector,
                    responseReflector, utils),
            new WebMethodsHttpErrorCodeInterceptor(entryArgs, responseReflector),
            WebMethodsHTTPDispatchInterceptor_Factory.create(MembersInjectors.noOp(), () -> entryArgs, () -> configManager,
                    () -> traceContextConfiguration, () -> requestReflector, () -> responseReflector, () -> utils,
                    () -> configuration).get(),
            WebMethodsMessageTriggerInterceptor_Factory.create(MembersInjectors.noOp(), () -> entryArgs,
                    WebMethodsMessageTriggerTxAcceptor_Factory.create(MembersInjectors.noOp(), () -> entryArgs,
                            () -> configuration)).get()};
    }

    /** The Micronaut entry interceptor with the Netty and asynchronous transaction parts it is built with. */
    private static AMethodInterceptor createMicronautInterceptor(ConfigManager configManager,
            TraceContextConfiguration traceContextConfiguration, HeapOptimisationConfiguration heapOptimisationConfiguration,
            ATEPConstructorArgs entryArgs) {
        // Built from the monitor's config channel, and shared by the payload context map and the
        // interceptor.
        final AsyncTransactionUtil asyncTransactionUtil = new AsyncTransactionUtil(entryArgs.getTransactionMonitor().getConfigChannel());
        // One version object is shared by the request reflector and the interceptor.
        final NettyV4Version nettyV4Version = new NettyV4Version();
        // The argument order follows the MicronautNettyHttpEntryInterceptor constructor, and every
        // helper except the shared ones is new for this interceptor.
        return new MicronautNettyHttpEntryInterceptor(entryArgs, configManager, new AsyncConfiguration(),
                new AsyncPayloadContextMap(asyncTransactionUtil, heapOptimisationConfiguration), asyncTransactionUtil,
                new ThreadLocalManager(), new NettyConfiguration(), new MicronautNettyHttpRequestReflector(nettyV4Version),
                new NettyV4HttpResponseReflector(), new NettyV4Utils(), nettyV4Version, traceContextConfiguration,
                new MicronautFrameworkIdentifier());
    }
}
