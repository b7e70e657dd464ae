package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.util.javalang.ADLong;

/**
 * The component of a backend the agent identified.
 */
public class ExitComponent extends AExitComponent {

    public ExitComponent(ADLong backendId) {
        super(backendId);
    }
}
