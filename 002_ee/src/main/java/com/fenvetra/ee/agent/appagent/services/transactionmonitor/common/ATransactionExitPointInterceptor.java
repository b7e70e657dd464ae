/*
 * Adapts the fast exit point interceptor's many-argument hooks to hooks that take one
 * MethodExecutionEnvironment. The final overrides wrap the call's object, class, method and
 * arguments into an environment and forward to overridable methods that have defaults. At method
 * begin the environment itself becomes the interception state and carries the fast interceptor's
 * own state inside it. At method end that inner state is unwrapped for the fast interceptor before
 * the subclass end hook runs. By default the backend is resolved and correlation handed on at
 * method begin, with no resolver, propagation, snapshot detail or extra span attributes.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.IFastBackendResolver;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.exitcall.generic.AGenericTypeCurrentExitCall;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IBTContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.IRequestDataStore;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.opentelemetry.api.OtelSpanAttribute;

import java.util.Collections;
import java.util.List;

/**
 * An exit point interceptor whose hooks take the intercepted call as one method execution
 * environment; the exit handling is the fast interceptor's.
 */
public abstract class ATransactionExitPointInterceptor extends AFastTransactionExitPointInterceptor {

    protected ATransactionExitPointInterceptor() {
    }

    protected ATransactionExitPointInterceptor(AFTEPConstructorArgs args) {
        super(args);
    }

    /**
     * Returns the environment rather than the fast interceptor's state, so the end hook below
     * receives an environment or null; being final, subclasses cannot change this pairing.
     */
    @Override
    public final Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        MethodExecutionEnvironment env = new MethodExecutionEnvironment(invokedObject, className, methodName, paramValues);
        onMethodBeginTracked(env);
        return env;
    }

    /** Begins the exit call; the state for the call's end is kept in the environment. */
    public void onMethodBeginTracked(MethodExecutionEnvironment env) {
        // Keeps the fast interceptor's begin state inside the environment, passing transformation
        // id 0 whatever id the call had. An override that does not call this leaves that state
        // unset, and the end hook then hands the fast interceptor whatever the environment holds
        // in its place.
        env.setState(super.onMethodBeginTracked(env.getInvokedObject(), env.getClassName(), env.getMethodName(),
                env.getParamValues(), 0));
    }

    @Override
    public final void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        // The begin hook above returns only environments, so the cast holds for any state it
        // produced; a null state is passed on to the fast interceptor as null.
        MethodExecutionEnvironment env = (MethodExecutionEnvironment) state;
        super.onMethodEndTracked(env == null ? null : env.getState(), invokedObject, className, methodName, paramValues,
                thrownException, returnValue, transformationId);
        // The subclass hook runs only after the fast interceptor has finished the exit call, and
        // only when there is an environment.
        if (env != null) {
            onMethodEndTracked(env);
        }
    }

    /** Called when the intercepted call ended, after the exit call was recorded. */
    public void onMethodEndTracked(MethodExecutionEnvironment env) {
    }

    @Override
    protected CurrentExitCall createCurrentExitCall(IBTContext btContext, AFastTransactionExitPointInterceptor interceptor,
            Object invokedObject, String className, String methodName, Object[] paramValues, int transformationId) {
        // The empty body makes an anonymous subclass, so every exit call of these interceptors is
        // of this generic type, built from the interceptor.
        return new AGenericTypeCurrentExitCall(interceptor) {
        };
    }

    /** Whether the backend is identified at method begin; else at method end. */
    protected boolean isHostResolverOnMethodBegin() {
        return true;
    }

    @Override
    protected final boolean isHostResolverOnMethodBegin(CurrentExitCall currentExitCall) {
        // Ignores the exit call, so one answer holds for every call of this interceptor.
        return isHostResolverOnMethodBegin();
    }

    /** The resolver of the call's backend; null to identify it by the call's detail. */
    protected IBackendResolver getBackendResolver(MethodExecutionEnvironment env, IRequestDataStore requestDataStore) {
        return null;
    }

    @Override
    protected final IFastBackendResolver getBackendResolver(Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, IRequestDataStore context,
            CurrentExitCall exitCall) {
        // Builds a new environment for the lookup; it is not the one returned at begin, so state
        // kept there is not visible to the resolver.
        return getBackendResolver(new MethodExecutionEnvironment(invokedObject, className, methodName, paramValues), context);
    }

    /** Whether the interceptor hands the transaction's correlation on. */
    protected boolean isTransactionCorrelator() {
        return true;
    }

    @Override
    protected boolean isTransactionCorrelationOnMethodBegin(int transformationId) {
        // The transformation id is ignored, so correlation at method begin is on or off for every
        // call of this interceptor alike.
        return isTransactionCorrelator();
    }

    /** Hands the transaction's correlation header to the call; without a transaction, the disabling one. */
    protected void propagateTransactionContext(MethodExecutionEnvironment env, ICurrentTransactionContext transactionContext) {
    }

    @Override
    protected final void propagateTransactionContext(Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrown, Object returned, ICurrentTransactionContext transactionContext,
            int transformationId) {
        // Another new environment, built from the arguments only; the thrown exception and return
        // value are not passed on.
        propagateTransactionContext(new MethodExecutionEnvironment(invokedObject, className, methodName, paramValues),
                transactionContext);
    }

    /** Adds the call's detail and properties to its snapshot entry. */
    protected void addBackendCallDetailsForSnapshot(MethodExecutionEnvironment env, SnapshotExitCall exitCallDetail) {
    }

    @Override
    protected final void addBackendCallDetailsForSnapshot(CurrentExitCall currentExitCall, Object invokedObject,
            String className, String methodName, Object[] paramValues, Throwable thrownException, Object returnValue,
            SnapshotExitCall exitCallDetail) {
        addBackendCallDetailsForSnapshot(new MethodExecutionEnvironment(invokedObject, className, methodName, paramValues),
                exitCallDetail);
    }

    protected List<OtelSpanAttribute> provideAgentSpanAttributes(CurrentExitCall currentExitCall) {
        return Collections.emptyList();
    }

    @Override
    protected final List<OtelSpanAttribute> provideAgentSpanAttributes(Object invokedObject, Object[] methodArgs,
            CurrentExitCall currentExitCall) {
        // Drops the invoked object and arguments, so subclasses see only the exit call.
        return provideAgentSpanAttributes(currentExitCall);
    }
}
