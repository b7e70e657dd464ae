package com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex;

import com.fenvetra.ee.util.dtobootimpl.StringMatchBoot;

import java.util.Collections;
import java.util.List;

/**
 * Selects methods of the class of that name: methods by their parameter types, every method of
 * the given names, or every method whose name matches.
 */
public class MatchClassNameFilter {

    private final String className;
    private final List<MethodInfo> methodInfos;
    private final String[] methodNames;
    private final StringMatchBoot methodNameMatch;

    public MatchClassNameFilter(String className, MethodInfo methodInfo) {
        this(className, Collections.singletonList(methodInfo));
    }

    public MatchClassNameFilter(String className, List<MethodInfo> methodInfos) {
        this.className = className;
        this.methodInfos = methodInfos;
        this.methodNames = null;
        this.methodNameMatch = null;
    }

    public MatchClassNameFilter(String className, String[] methodNames) {
        this.className = className;
        this.methodInfos = null;
        this.methodNames = methodNames;
        this.methodNameMatch = null;
    }

    public MatchClassNameFilter(String className, StringMatchBoot methodNameMatch) {
        this.className = className;
        this.methodInfos = null;
        this.methodNames = null;
        this.methodNameMatch = methodNameMatch;
    }

    public String getClassName() {
        return className;
    }

    /** The methods selected by parameter types; null when methods are selected by name. */
    public List<MethodInfo> getMethodInfos() {
        return methodInfos;
    }

    public String[] getMethodNames() {
        return methodNames;
    }

    /** The match of the selected methods' names; null when methods are selected otherwise. */
    public StringMatchBoot getMethodNameMatch() {
        return methodNameMatch;
    }
}
