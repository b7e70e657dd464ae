package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ExitCallInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.diagnostics.userdata.pojo.POJODataGathererRuleApplier;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.nonboot.spi.ICurrentTransactionContext;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentConfigurationRequest;

import java.util.List;

/**
 * The agent's channel to its controller, with what it knows of the host the agent runs on.
 */
public interface IConfigurationChannel {

    /**
     * The name that identifies this host uniquely to the controller; empty when none is known.
     */
    String getUniqueHostInformation();

    /** The id of the application component (tier) the agent registered as; null before it registered. */
    String getComponentIDString();

    /**
     * Registers the agent with its application, tier and node names and the host identifier
     * resolved for it (null when none was), on the controller the settings name (null when they
     * name none).
     */
    void registerAgent(AgentRegistrationInfo registrationInfo, String uniqueHostIdentifier, ControllerInfo controllerInfo);

    /**
     * Reports a finished business transaction request: its name, its exit calls with their
     * backends, timing and errors.
     */
    void reportBusinessTransaction(ICurrentTransactionContext finishedRequest);

    /** The controller's resolution of the backends, sent in this order. */
    IAppAgentConfigurationRequest resolveBackends(List<ExitCallInfo> backends);

    /** Hands the applier the POJO data gatherers of the controller's configuration. */
    void sendDataGatherers(POJODataGathererRuleApplier ruleApplier);
}
