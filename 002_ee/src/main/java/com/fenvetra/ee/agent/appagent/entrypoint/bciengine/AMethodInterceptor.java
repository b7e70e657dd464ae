package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Called by the instrumentation engine around the methods that a rule selects: at method begin
 * with the invoked object and the arguments, and at method end with the state returned at begin
 * and the return value or the exception. By default nothing is done.
 */
public abstract class AMethodInterceptor implements IFastMethodInterceptor {

    /** Where this interceptor is bound in FastInterceptorClassRegistryBoot. */
    public abstract int getInterceptorId();

    public String getName() {
        return getClass().getName();
    }

    public String getDescription() {
        return getName();
    }

    /**
     * @return the state handed to onMethodEndTracked for the same call
     */
    public Object onMethodBeginTracked(Object invokedObject, String className, String methodName, Object[] paramValues,
            int transformationId) {
        return null;
    }

    public void onMethodEndTracked(Object state, Object invokedObject, String className, String methodName,
            Object[] paramValues, Throwable thrownException, Object returnValue, int transformationId) {
    }
}
