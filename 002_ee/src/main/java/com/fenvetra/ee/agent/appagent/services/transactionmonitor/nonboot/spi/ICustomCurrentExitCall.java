package com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi;

import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;

/**
 * Represent an in-flight exit call that is also a Custom Exit
 */
public interface ICustomCurrentExitCall {
    /**
     * Represents an in-flight exit call defined by a custom exit point.
     */
    boolean isUsingDefinitionNameForIdentifyingProperties();

    /**
     * The definition the properties come from when the definition name is used to identify them.
     */
    CustomExitPointDefinition getExitPointDefinition();
}
