/*
 * Hooks only the method end, when the return value and any thrown exception are known, and hands
 * the call on to the helper along with the engine's transformation id.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.POJODataGatherer;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.POJODataGathererHelper;

/**
 * Gathers, when a method its data gatherer rules select returns, the data of the call for the
 * transaction in progress.
 */
public class POJODataGathererInterceptor extends AMethodInterceptor {

    /**
     * One gatherer serves every call; it has no fields, so sharing it carries no per-call state.
     */
    private final POJODataGatherer pojoDataGatherer = new POJODataGatherer();

    @Override
    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
        POJODataGathererHelper.processFromTransformationId(pojoDataGatherer, invokedObject, className, methodName,
                paramValues, thrownException, returnValue, transformationId);
    }

    @Override
    public int getInterceptorId() {
        return FastInterceptorClassRegistry.getPojoDgInterceptorId();
    }
}
