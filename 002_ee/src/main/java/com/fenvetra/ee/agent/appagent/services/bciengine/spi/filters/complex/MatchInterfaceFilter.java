package com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex;

import com.fenvetra.ee.util.dtobootimpl.StringMatchBoot;

/**
 * Selects the methods whose name matches, in every class that implements the interface.
 */
public class MatchInterfaceFilter {

    private final String interfaceName;
    private final StringMatchBoot methodNameMatch;

    public MatchInterfaceFilter(String interfaceName, StringMatchBoot methodNameMatch) {
        this.interfaceName = interfaceName;
        this.methodNameMatch = methodNameMatch;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public StringMatchBoot getMethodNameMatch() {
        return methodNameMatch;
    }
}
