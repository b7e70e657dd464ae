package com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex;

/**
 * A method by name and parameter type names; "<init>" names the constructors.
 */
public class MethodInfo {

    private final String name;
    private final String[] parameterTypes;

    public MethodInfo(String name, String[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public String getName() {
        return name;
    }

    public String[] getParameterTypes() {
        return parameterTypes;
    }
}
