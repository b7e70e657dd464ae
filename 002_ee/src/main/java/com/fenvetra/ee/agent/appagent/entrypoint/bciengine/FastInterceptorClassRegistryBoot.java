/*
 * Maps interceptor ids to bound AMethodInterceptor instances and routes the begin and end calls of
 * instrumented methods to the interceptor bound under the given id. The caller is expected to pass
 * the object that onMethodBegin returns back into onMethodEnd for the same call. When no
 * interceptor is bound under an id, both calls do nothing and begin returns null.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The interceptors bound for the instrumented methods, by id, and the calls the instrumented
 * methods make into them. An interceptor's failure is logged and never reaches the application.
 */
public final class FastInterceptorClassRegistryBoot {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.bciengine.FastInterceptorClassRegistryBoot");

    /**
     * The map is concurrent, so binding and lookup can overlap. It is keyed by getInterceptorId(),
     * and binding another interceptor under the same id replaces the first.
     */
    private static final Map<Integer, AMethodInterceptor> interceptors = new ConcurrentHashMap<Integer, AMethodInterceptor>();

    private FastInterceptorClassRegistryBoot() {
    }

    public static void bindFastInterceptorInstance(AMethodInterceptor interceptor) {
        interceptors.put(interceptor.getInterceptorId(), interceptor);
    }

    /** The interceptor bound under the id; null when none is. */
    public static AMethodInterceptor getFastInterceptorInstance(int interceptorId) {
        return interceptors.get(interceptorId);
    }

    /** The id of the bound interceptor of that class; -1 when none is bound. */
    public static int getBoundInterceptorId(Class<?> interceptorClass) {
        // This is a linear scan on the exact class, so subclasses do not match. If several
        // instances of one class are bound, the first one the map iterates wins.
        for (AMethodInterceptor interceptor : interceptors.values()) {
            if (interceptor.getClass() == interceptorClass) {
                return interceptor.getInterceptorId();
            }
        }
        return -1;
    }

    public static Object onMethodBegin(int interceptorId, int transformationId, Object invokedObject, String className,
            String methodName, Object[] paramValues) {
        AMethodInterceptor interceptor = interceptors.get(interceptorId);
        try {
            return interceptor == null ? null
                    : interceptor.onMethodBeginTracked(invokedObject, className, methodName, paramValues, transformationId);
        } catch (Throwable t) {
            // interceptor cannot be null here, because the null case returns before any call that
            // could throw. Returning null gives the end call no state.
            logger.error("Interceptor " + interceptor.getName() + " failed at the begin of " + className + "." + methodName, t);
            return null;
        }
    }

    public static void onMethodEnd(int interceptorId, int transformationId, Object state, Object invokedObject,
            String className, String methodName, Object[] paramValues, Throwable thrown, Object returned) {
        AMethodInterceptor interceptor = interceptors.get(interceptorId);
        try {
            if (interceptor != null) {
                interceptor.onMethodEndTracked(state, invokedObject, className, methodName, paramValues, thrown,
                        returned, transformationId);
            }
        } catch (Throwable t) {
            // Logging and swallowing the failure leaves the instrumented method's own result or
            // exception unchanged.
            logger.error("Interceptor " + interceptor.getName() + " failed at the end of " + className + "." + methodName, t);
        }
    }
}
