package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb.config.naming;

import java.lang.annotation.Annotation;

/**
 * The name of an EJB 3.0 bean: the name its session bean annotation gives, else its class's
 * simple name.
 */
public final class EJBNameResolver {

    private EJBNameResolver() {
    }

    public static String getEJB30Name(Object bean) {
        for (Annotation annotation : bean.getClass().getAnnotations()) {
            if (EJBAnnotations.isSessionBeanAnnotation(annotation.annotationType().getName())) {
                try {
                    String name = (String) annotation.annotationType().getMethod("name").invoke(annotation);
                    if (name != null && !name.isEmpty()) {
                        return name;
                    }
                } catch (ReflectiveOperationException e) {
                    // the class's name, below
                }
            }
        }
        return bean.getClass().getSimpleName();
    }
}
