/*
 * Gathers ten activity interceptors into one injected object, so code that needs several of them
 * takes a single dependency instead of ten. The injector builds each interceptor and passes it to
 * the constructor, which stores it in a final field. Each getter then returns that same stored
 * instance for the life of the container. The container never creates, replaces or configures an
 * interceptor itself.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.activity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked as a singleton, so within one injector every caller that asks for the container gets the
 * same object and therefore the same ten interceptor instances.
 */
@Singleton
public class ActivityInterceptorContainer {

    /**
     * Every field is final and is assigned only in the constructor, so the set of interceptors is
     * fixed once the container exists and can be read from any thread without synchronization.
     */
    private final ActivityInProcessProducerInterceptor activityInProcessProducerInterceptor;
    private final ActivityProducerOutgoingCorrelationInterceptor activityProducerOutgoingCorrelationInterceptor;
    private final ActivityProducerMultiExitInterceptor activityProducerMultiExitInterceptor;
    private final ActivityInProcessConsumerInterceptor activityInProcessConsumerInterceptor;
    private final ActivityConsumerReadStartTransactionInterceptor activityConsumerReadStartTransactionInterceptor;
    private final ActivityMarkerInterceptor activityMarkerInterceptor;
    private final ActivityConsumerReadInitTransactionInterceptor activityConsumerReadInitTransactionInterceptor;
    private final ActivityLoopEntryPointInterceptor activityLoopEntryPointInterceptor;
    private final ActivityProcessingLoopInterceptor activityProcessingLoopInterceptor;
    private final ActivityConsumerPOJOEntryPointInterceptor activityConsumerPOJOEntryPointInterceptor;

    /**
     * The injector resolves each parameter by its type, so adding an interceptor means adding a
     * parameter here, a field above and a getter below; the constructor only stores its arguments
     * and does no other work.
     */
    @Inject
    public ActivityInterceptorContainer(ActivityInProcessProducerInterceptor activityInProcessProducerInterceptor,
                                        ActivityProducerOutgoingCorrelationInterceptor activityProducerOutgoingCorrelationInterceptor,
                                        ActivityProducerMultiExitInterceptor activityProducerMultiExitInterceptor,
                                        ActivityInProcessConsumerInterceptor activityInProcessConsumerInterceptor,
                                        ActivityConsumerReadStartTransactionInterceptor activityConsumerReadStartTransactionInterceptor,
                                        ActivityMarkerInterceptor activityMarkerInterceptor,
                                        ActivityConsumerReadInitTransactionInterceptor activityConsumerReadInitTransactionInterceptor,
                                        ActivityLoopEntryPointInterceptor activityLoopEntryPointInterceptor,
                                        ActivityProcessingLoopInterceptor activityProcessingLoopInterceptor,
                                        ActivityConsumerPOJOEntryPointInterceptor activityConsumerPOJOEntryPointInterceptor) {
        // Each argument is stored as given, so whatever the injector supplies is exactly what the
        // matching getter later returns.
        this.activityInProcessProducerInterceptor = activityInProcessProducerInterceptor;
        this.activityProducerOutgoingCorrelationInterceptor = activityProducerOutgoingCorrelationInterceptor;
        this.activityProducerMultiExitInterceptor = activityProducerMultiExitInterceptor;
        this.activityInProcessConsumerInterceptor = activityInProcessConsumerInterceptor;
        this.activityConsumerReadStartTransactionInterceptor = activityConsumerReadStartTransactionInterceptor;
        this.activityMarkerInterceptor = activityMarkerInterceptor;
        this.activityConsumerReadInitTransactionInterceptor = activityConsumerReadInitTransactionInterceptor;
        this.activityLoopEntryPointInterceptor = activityLoopEntryPointInterceptor;
        this.activityProcessingLoopInterceptor = activityProcessingLoopInterceptor;
        this.activityConsumerPOJOEntryPointInterceptor = activityConsumerPOJOEntryPointInterceptor;
    }

    /**
     * Like every getter here, returns the stored instance directly with no lookup or lazy
     * creation, so repeated calls give the identical object.
     */
    public ActivityInProcessProducerInterceptor getActivityInProcessProducerInterceptor() {
        return activityInProcessProducerInterceptor;
    }

    public ActivityProducerOutgoingCorrelationInterceptor getActivityProducerOutgoingCorrelationInterceptor() {
        return activityProducerOutgoingCorrelationInterceptor;
    }

    public ActivityProducerMultiExitInterceptor getActivityProducerMultiExitInterceptor() {
        return activityProducerMultiExitInterceptor;
    }

    public ActivityInProcessConsumerInterceptor getActivityInProcessConsumerInterceptor() {
        return activityInProcessConsumerInterceptor;
    }

    public ActivityConsumerReadStartTransactionInterceptor getActivityConsumerReadStartTransactionInterceptor() {
        return activityConsumerReadStartTransactionInterceptor;
    }

    public ActivityMarkerInterceptor getActivityMarkerInterceptor() {
        return activityMarkerInterceptor;
    }

    public ActivityConsumerReadInitTransactionInterceptor getActivityConsumerReadInitTransactionInterceptor() {
        return activityConsumerReadInitTransactionInterceptor;
    }

    public ActivityLoopEntryPointInterceptor getActivityLoopEntryPointInterceptor() {
        return activityLoopEntryPointInterceptor;
    }

    public ActivityProcessingLoopInterceptor getActivityProcessingLoopInterceptor() {
        return activityProcessingLoopInterceptor;
    }

    /**
     * Last of the ten getters; each field has exactly one getter and none has a setter.
     */
    public ActivityConsumerPOJOEntryPointInterceptor getActivityConsumerPOJOEntryPointInterceptor() {
        return activityConsumerPOJOEntryPointInterceptor;
    }
}
