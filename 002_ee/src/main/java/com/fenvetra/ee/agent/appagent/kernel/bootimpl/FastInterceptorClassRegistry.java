/*
 * Gives each agent interceptor an int id equal to the ordinal of its constant in Id, so the ids
 * run from 0 upward in declaration order with no gaps.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

/**
 * The ids under which the agent's interceptors are bound.
 */
public final class FastInterceptorClassRegistry {

    /**
     * Has no instances; the class offers only static lookups.
     */
    private FastInterceptorClassRegistry() {
    }

    /** The id of the POJO data gatherer interceptor. */
    public static int getPojoDgInterceptorId() {
        // POJODataGathererInterceptor is the 35th and last constant, so this returns 34.
        return Id.POJODataGathererInterceptor.ordinal();
    }

    /**
     * An id is a constant's position in this list. Inserting, removing or reordering a constant
     * shifts the id of every constant after it, while appending at the end leaves the existing ids
     * unchanged.
     */
    public enum Id {
        KafkaProducerExitInterceptor,
        KafkaMarkerMethodInterceptor,
        KafkaConsumerExitInterceptor,
        KafkaConsumerV9LowLevelExitInterceptor,
        KafkaConsumerV9LowLevelMethodInterceptor,
        KafkaIteratorInterceptor,
        KafkaIteratorHasNextInterceptor,
        KafkaMDCInterceptor,
        ActivityInProcessProducerInterceptor,
        ActivityInProcessConsumerInterceptor,
        ActivityProducerOutgoingCorrelationInterceptor,
        ActivityProducerMultiExitInterceptor,
        ActivityConsumerReadStartTransactionInterceptor,
        ActivityMarkerInterceptor,
        ActivityConsumerReadInitTransactionInterceptor,
        ActivityLoopEntryPointInterceptor,
        ActivityProcessingLoopInterceptor,
        ActivityConsumerPOJOEntryPointInterceptor,
        WebMethodsBrokerExit,
        UniversalMessageProducerExit,
        DefaultDispatcherInterceptor,
        BrokerEntry,
        WebMethodsTransactionDecorator,
        WebMethodsHTTPClientInterceptor,
        WebMethodsServerCorrelationInterceptor,
        WebMethodsHTTPServerInterceptor,
        WebMethodsHttpErrorCodeInterceptor,
        WmMethodHTTPDispatchInterceptor,
        WebMethodsNativeTriggerInterceptor,
        SpringIntegrationMessageChannelExitInterceptor,
        MicronautNettyHttpEntryInterceptor,
        EJBInterceptor,
        JdkRMIExitPointInterceptor,
        RMICallDataInterceptor,
        POJODataGathererInterceptor
    }
}
