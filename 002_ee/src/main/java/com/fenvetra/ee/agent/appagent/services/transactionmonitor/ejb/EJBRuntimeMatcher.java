/*
 * Matching is a sequence of checks on the invoked object's class at run time: a null bean, then
 * the session bean test, then the business method test. A failing check returns null for no match,
 * and a match returns the transaction name.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.BasicMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointPayload;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.IMatchPointRuleMatcher;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb.config.naming.EJBAnnotations;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb.config.naming.EJBNameResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Matches the business methods of EJBs: the invoked object is a session bean, by its session bean
 * annotation or the SessionBean interface, and the method is one of its business interfaces'.
 * The transaction is named after the bean and the method.
 */
public class EJBRuntimeMatcher implements IMatchPointRuleMatcher {

    public String match(IMatchPointPayload payload) {
        // Expects a BasicMatchPointPayload; any other payload type fails the cast with
        // ClassCastException.
        MethodExecutionEnvironment env = ((BasicMatchPointPayload) payload).getMethodEnv();
        Object bean = env.getInvokedObject();
        if (bean == null || !isSessionBean(bean.getClass()) || !isBusinessMethod(bean.getClass(), env.getMethodName())) {
            return null;
        }
        // A method named process on a matching bean yields the resolver's bean name followed by
        // ".process".
        return EJBNameResolver.getEJB30Name(bean) + "." + env.getMethodName();
    }

    private static boolean isSessionBean(Class<?> beanClass) {
        // getAnnotations includes a superclass's annotations only when their type is @Inherited.
        // The test uses the annotation's class name, so no EJB API class is needed.
        for (Annotation annotation : beanClass.getAnnotations()) {
            if (EJBAnnotations.isSessionBeanAnnotation(annotation.annotationType().getName())) {
                return true;
            }
        }
        for (Class<?> type = beanClass; type != null; type = type.getSuperclass()) {
            for (Class<?> implemented : type.getInterfaces()) {
                // matches needs the whole name, so only javax.ejb.SessionBean or
                // jakarta.ejb.SessionBean counts, and only when the class or a superclass
                // implements it directly; an interface that extends SessionBean does not count.
                if (implemented.getName().matches("(jakarta|javax)\\.ejb\\.SessionBean")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isBusinessMethod(Class<?> beanClass, String methodName) {
        for (Class<?> type = beanClass; type != null; type = type.getSuperclass()) {
            for (Class<?> businessInterface : type.getInterfaces()) {
                for (Method method : businessInterface.getMethods()) {
                    // The match is by name only, so any overload counts; getMethods also covers
                    // the public methods an interface inherits from its super-interfaces.
                    if (method.getName().equals(methodName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
