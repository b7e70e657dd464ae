package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;

/**
 * The intercepted call an entry point matched: the invoked object, its class, the method and the
 * arguments. Instances are reused, and reset between calls.
 */
public class BasicMatchPointPayload implements IMatchPointPayload {

    protected Object invokedObject;
    protected String className;
    protected String methodName;
    protected Object[] paramValues;

    public BasicMatchPointPayload init(Object invokedObject, String className, String methodName, Object[] paramValues) {
        this.invokedObject = invokedObject;
        this.className = className;
        this.methodName = methodName;
        this.paramValues = paramValues;
        return this;
    }

    public void reset() {
        invokedObject = null;
        className = null;
        methodName = null;
        paramValues = null;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    /** The matched call. */
    public MethodExecutionEnvironment getMethodEnv() {
        return new MethodExecutionEnvironment(invokedObject, className, methodName, paramValues);
    }
}
