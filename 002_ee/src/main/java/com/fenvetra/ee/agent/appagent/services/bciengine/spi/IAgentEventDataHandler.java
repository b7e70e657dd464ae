package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Map;

/**
 * Receives the events the agent raises for the controller.
 */
public interface IAgentEventDataHandler {

    /** A warning event: its subtype and details, when it has them, and its summary. */
    void onWarnAgentEvent(String eventSubType, Map<String, String> details, String summary);
}
