package com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex;

/**
 * Selects methods of the class of that name: one method by its parameter types, or every method
 * of the given names.
 */
public class MatchClassNameFilter {

    private final String className;
    private final MethodInfo methodInfo;
    private final String[] methodNames;

    public MatchClassNameFilter(String className, MethodInfo methodInfo) {
        this.className = className;
        this.methodInfo = methodInfo;
        this.methodNames = null;
    }

    public MatchClassNameFilter(String className, String[] methodNames) {
        this.className = className;
        this.methodInfo = null;
        this.methodNames = methodNames;
    }

    public String getClassName() {
        return className;
    }

    /** The one method selected by parameter types; null when methods are selected by name. */
    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    public String[] getMethodNames() {
        return methodNames;
    }
}
