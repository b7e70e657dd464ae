package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * One call of an instrumented method: the invoked object, its class, the method and the
 * arguments.
 */
public class MethodExecutionEnvironment {

    private final Object invokedObject;
    private final String className;
    private final String methodName;
    private final Object[] paramValues;
    private Object state;

    public MethodExecutionEnvironment(Object invokedObject, String className, String methodName, Object[] paramValues) {
        this.invokedObject = invokedObject;
        this.className = className;
        this.methodName = methodName;
        this.paramValues = paramValues;
    }

    public Object getInvokedObject() {
        return invokedObject;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object[] getParamValues() {
        return paramValues;
    }

    /** What the interceptor handed from the call's begin to its end. */
    public Object getState() {
        return state;
    }

    public void setState(Object state) {
        this.state = state;
    }
}
