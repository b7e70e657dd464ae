package com.fenvetra.ee.agent.appagent.services.transactionmonitor.transientoperations;

/**
 * Listens to transient business transaction sessions.
 */
public interface ITransientBTSessionListener {
}
