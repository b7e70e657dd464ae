package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * Gathers data of a request from the methods it runs.
 */
public interface IRequestDataGatherer {
}
