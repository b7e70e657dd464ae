package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * What the instrumentation engine calls around the methods a rule selects.
 */
public interface IFastMethodInterceptor {

    Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId);

    void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId);
}
