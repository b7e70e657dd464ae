package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * The application component that a backend resolved to.
 */
public abstract class AExitComponent {
}
