package com.fenvetra.ee.agent.appagent.services.transactionmonitor.ejb.config.naming;

/**
 * The session bean annotations of the EJB API, in its jakarta and javax packages.
 */
public final class EJBAnnotations {

    private EJBAnnotations() {
    }

    public static boolean isSessionBeanAnnotation(String annotationName) {
        return annotationName.matches("(jakarta|javax)\\.ejb\\.(Stateless|Stateful|Singleton)");
    }
}
